// Small stand-in for the XCL-Charts library, written from the project's callers.
package org.xclcharts.chart;

import android.graphics.Paint;

import java.util.List;

/**
 * One line of a LineChart: its values, one per category from the first, and its paints.
 */
public class LineData {
    private final List<Double> values;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float dotRadius;

    /**
     * @param key legend text, unused as this stand-in draws no legend
     * @param values read at each render, so later changes to the list show
     */
    public LineData(String key, List<Double> values, int color) {
        this.values = values;
        linePaint.setColor(color);
        dotPaint.setColor(color);
    }

    public List<Double> getValues() {
        return values;
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    public Paint getDotPaint() {
        return dotPaint;
    }

    public float getDotRadius() {
        return dotRadius;
    }

    /**
     * Radius of the dot drawn at each value; 0 (the default) draws none.
     */
    public void setDotRadius(float radius) {
        dotRadius = radius;
    }
}
