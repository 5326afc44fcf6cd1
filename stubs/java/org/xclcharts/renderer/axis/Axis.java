// Small stand-in for the XCL-Charts library, written from the project's callers.
package org.xclcharts.renderer.axis;

import android.graphics.Paint;

/**
 * Paints and visibility shared by the category and data axes.
 */
public class Axis {
    /**
     * Length of a tick mark and the gap between it and its label, in px.
     */
    protected static final float TICK_LENGTH = 10f, LABEL_GAP = 5f;
    protected final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint tickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected boolean visible = true, axisLineVisible = true;

    public Paint getAxisPaint() {
        return axisPaint;
    }

    public Paint getTickMarksPaint() {
        return tickMarksPaint;
    }

    public Paint getTickLabelPaint() {
        return tickLabelPaint;
    }

    /**
     * Nothing of the axis is drawn: line, tick marks and labels.
     */
    public void hide() {
        visible = false;
    }

    /**
     * Only the axis line is left out; tick marks and labels are still drawn.
     */
    public void hideAxisLine() {
        axisLineVisible = false;
    }
}
