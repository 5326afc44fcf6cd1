// Small stand-in for the XCL-Charts library, written from the project's callers.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.Collections;
import java.util.List;

import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;
import org.xclcharts.renderer.plot.PlotGrid;

/**
 * Lines over evenly spread categories, scaled against one data axis. The lists given are read at
 * each render.
 */
public class LineChart extends XChart {
    private final DataAxis dataAxis = new DataAxis();
    private final CategoryAxis categoryAxis = new CategoryAxis();
    private final PlotGrid plotGrid = new PlotGrid();
    private List<String> categories = Collections.emptyList();
    private List<LineData> dataSet = Collections.emptyList();
    private XEnum.AxisLocation dataAxisLocation = XEnum.AxisLocation.LEFT;
    private boolean axesClosed;

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public void setDataSource(List<LineData> dataSet) {
        this.dataSet = dataSet;
    }

    public void setDataAxisLocation(XEnum.AxisLocation location) {
        dataAxisLocation = location;
    }

    /**
     * When closed, a frame is drawn round the plot area with the data axis paint.
     */
    public void setAxesClosed(boolean closed) {
        axesClosed = closed;
    }

    public DataAxis getDataAxis() {
        return dataAxis;
    }

    public CategoryAxis getCategoryAxis() {
        return categoryAxis;
    }

    public PlotGrid getPlotGrid() {
        return plotGrid;
    }

    /**
     * Draws grid, lines, axes and frame. Category i sits at x = left + i * width / (count - 1), where
     * count is the number of categories or of values in the longest line, if more.
     */
    @Override
    public void render(Canvas canvas) {
        RectF plot = getPlotArea();
        int count = categories.size();
        for (LineData line : dataSet) {
            count = Math.max(count, line.getValues().size());
        }
        float[] xs = new float[count];
        for (int i = 0; i < count; i++) {
            xs[i] = count > 1 ? plot.left + i * plot.width() / (count - 1) : plot.left;
        }
        List<Double> ticks = dataAxis.getTickValues();
        float[] ys = new float[ticks.size()];
        for (int i = 0; i < ys.length; i++) {
            ys[i] = dataAxis.toY(ticks.get(i), plot);
        }
        plotGrid.render(canvas, plot, xs, ys);
        for (LineData line : dataSet) {
            renderLine(canvas, line, xs, plot);
        }
        dataAxis.render(canvas, plot, dataAxisLocation == XEnum.AxisLocation.RIGHT);
        categoryAxis.render(canvas, plot, categories, xs);
        if (axesClosed) {
            canvas.drawLines(new float[]{
                    plot.left, plot.top, plot.right, plot.top,
                    plot.right, plot.top, plot.right, plot.bottom,
                    plot.right, plot.bottom, plot.left, plot.bottom,
                    plot.left, plot.bottom, plot.left, plot.top}, dataAxis.getAxisPaint());
        }
    }

    private void renderLine(Canvas canvas, LineData line, float[] xs, RectF plot) {
        List<Double> values = line.getValues();
        float[] ys = new float[values.size()];
        for (int i = 0; i < ys.length; i++) {
            ys[i] = dataAxis.toY(values.get(i), plot);
            if (i > 0) {
                canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], line.getLinePaint());
            }
        }
        for (int i = 0; i < ys.length; i++) {
            canvas.drawCircle(xs[i], ys[i], line.getDotRadius(), line.getDotPaint());
        }
    }
}
