// Small stand-in for the XCL-Charts library, written from the project's callers.
package org.xclcharts.renderer.axis;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * The axis along the bottom of the plot area, with one label per category.
 */
public class CategoryAxis extends Axis {
    private float rotateAngle;
    private int steps = 1;

    /**
     * Angle in degrees the labels are turned by; negative turns them anticlockwise.
     */
    public void setTickLabelRotateAngle(float angle) {
        rotateAngle = angle;
    }

    /**
     * The most labels shown when they would crowd (see render).
     */
    public void setAxisSteps(int steps) {
        this.steps = steps;
    }

    /**
     * Draws the axis along the bottom of plot, with a tick mark and label at xs[i] for each label.
     * When the widest label, as turned, is wider than the space between two categories, only every
     * n-th one is drawn, n = ceil(count / steps), so that at most steps labels show.
     */
    public void render(Canvas canvas, RectF plot, List<String> labels, float[] xs) {
        if (!visible) {
            return;
        }
        if (axisLineVisible) {
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, axisPaint);
        }
        Paint.FontMetrics fm = tickLabelPaint.getFontMetrics();
        double angle = Math.toRadians(rotateAngle);
        float widest = 0;
        for (String label : labels) {
            widest = Math.max(widest, tickLabelPaint.measureText(label));
        }
        double extent = widest * Math.abs(Math.cos(angle)) + (fm.descent - fm.ascent) * Math.abs(Math.sin(angle));
        int every = 1;
        if (xs.length > 1 && extent > xs[1] - xs[0]) {
            every = (int) Math.ceil(labels.size() / (double) steps);
        }
        float baseline = plot.bottom + TICK_LENGTH + LABEL_GAP - fm.ascent;
        for (int i = 0; i < labels.size(); i += every) {
            float x = xs[i];
            canvas.drawLine(x, plot.bottom, x, plot.bottom + TICK_LENGTH, tickMarksPaint);
            canvas.save();
            canvas.rotate(rotateAngle, x, baseline);
            canvas.drawText(labels.get(i), x, baseline, tickLabelPaint);
            canvas.restore();
        }
    }
}
