// Small stand-in for the XCL-Charts library, written from the project's callers.
package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.RectF;

import org.xclcharts.renderer.plot.PlotLegend;

/**
 * A chart drawn into a range of width x height px; the range minus the padding is the plot area.
 */
public abstract class XChart {
    private float width, height;
    private float paddingLeft, paddingTop, paddingRight, paddingBottom;
    private final PlotLegend plotLegend = new PlotLegend();

    public void setChartRange(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setPadding(float left, float top, float right, float bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public PlotLegend getPlotLegend() {
        return plotLegend;
    }

    /**
     * This stand-in has no zooming, so there is nothing to switch off.
     */
    public void disableScale() {
    }

    /**
     * This stand-in has no panning, so there is nothing to switch off.
     */
    public void disablePanMode() {
    }

    protected RectF getPlotArea() {
        return new RectF(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom);
    }

    public abstract void render(Canvas canvas);
}
