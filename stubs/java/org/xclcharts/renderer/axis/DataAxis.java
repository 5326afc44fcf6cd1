// Small stand-in for the XCL-Charts library, written from the project's callers.
package org.xclcharts.renderer.axis;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xclcharts.common.IFormatterTextCallBack;

/**
 * The value axis at one side of the plot area, min at the bottom and max at the top.
 */
public class DataAxis extends Axis {
    private double min = 0, max = 100, steps = 10;
    private IFormatterTextCallBack labelFormatter;
    private Paint.Align tickAlign = Paint.Align.LEFT;

    public void setAxisMin(double min) {
        this.min = min;
    }

    public void setAxisMax(double max) {
        this.max = max;
    }

    /**
     * The value between two ticks.
     */
    public void setAxisSteps(double steps) {
        this.steps = steps;
    }

    public void setLabelFormatter(IFormatterTextCallBack formatter) {
        labelFormatter = formatter;
    }

    /**
     * Side of the axis line the tick marks and labels go: RIGHT puts them right of it, any other
     * value left of it.
     */
    public void setHorizontalTickAlign(Paint.Align align) {
        tickAlign = align;
    }

    /**
     * The tick values: min, then every steps up to max.
     */
    public List<Double> getTickValues() {
        List<Double> ticks = new ArrayList<>();
        for (int i = 0; min + i * steps <= max + steps * 1e-9; i++) {
            ticks.add(min + i * steps);
        }
        return ticks;
    }

    /**
     * The y of value in plot.
     */
    public float toY(double value, RectF plot) {
        return (float) (plot.bottom - (value - min) / (max - min) * plot.height());
    }

    /**
     * Draws the axis line at the left or right edge of plot, with a tick mark and label per tick.
     * Each label lies wholly on the tick side, whatever the label paint's text align.
     */
    public void render(Canvas canvas, RectF plot, boolean onRight) {
        if (!visible) {
            return;
        }
        float x = onRight ? plot.right : plot.left;
        if (axisLineVisible) {
            canvas.drawLine(x, plot.top, x, plot.bottom, axisPaint);
        }
        int side = tickAlign == Paint.Align.RIGHT ? 1 : -1;
        float edge = x + side * (TICK_LENGTH + LABEL_GAP);
        Paint.FontMetrics fm = tickLabelPaint.getFontMetrics();
        float alignShare = tickLabelPaint.getTextAlign() == Paint.Align.CENTER ? 0.5f
                : tickLabelPaint.getTextAlign() == Paint.Align.RIGHT ? 1f : 0f;
        for (double value : getTickValues()) {
            float y = toY(value, plot);
            canvas.drawLine(x, y, x + side * TICK_LENGTH, y, tickMarksPaint);
            String label = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
            if (labelFormatter != null) {
                label = labelFormatter.textFormatter(label);
            }
            float width = tickLabelPaint.measureText(label);
            float left = side > 0 ? edge : edge - width;
            canvas.drawText(label, left + width * alignShare, y - (fm.ascent + fm.descent) / 2, tickLabelPaint);
        }
    }
}
