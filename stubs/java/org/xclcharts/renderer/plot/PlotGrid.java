// Small stand-in for the XCL-Charts library, written from the project's callers.
package org.xclcharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.renderer.XEnum;

/**
 * Grid lines across the plot area; none are drawn until shown.
 */
public class PlotGrid {
    private final Paint verticalLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint horizontalLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private XEnum.LineStyle verticalLineStyle = XEnum.LineStyle.SOLID;
    private XEnum.LineStyle horizontalLineStyle = XEnum.LineStyle.SOLID;
    private boolean verticalLinesVisible, horizontalLinesVisible;

    public void showVerticalLines() {
        verticalLinesVisible = true;
    }

    public void showHorizontalLines() {
        horizontalLinesVisible = true;
    }

    public Paint getVerticalLinePaint() {
        return verticalLinePaint;
    }

    public Paint getHorizontalLinePaint() {
        return horizontalLinePaint;
    }

    public void setVerticalLineStyle(XEnum.LineStyle style) {
        verticalLineStyle = style;
    }

    public void setHorizontalLineStyle(XEnum.LineStyle style) {
        horizontalLineStyle = style;
    }

    /**
     * Draws the shown lines: a vertical one at each x and a horizontal one at each y.
     */
    public void render(Canvas canvas, RectF plot, float[] xs, float[] ys) {
        if (verticalLinesVisible) {
            Paint paint = styled(verticalLinePaint, verticalLineStyle);
            for (float x : xs) {
                canvas.drawLine(x, plot.top, x, plot.bottom, paint);
            }
        }
        if (horizontalLinesVisible) {
            Paint paint = styled(horizontalLinePaint, horizontalLineStyle);
            for (float y : ys) {
                canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
        }
    }

    private static Paint styled(Paint paint, XEnum.LineStyle style) {
        if (style != XEnum.LineStyle.DASH) {
            return paint;
        }
        Paint dashed = new Paint(paint);
        dashed.setPathEffect(new DashPathEffect(new float[]{10, 6}, 0));
        return dashed;
    }
}
