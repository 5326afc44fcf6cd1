// Small stand-in for the XCL-Charts library, written from the project's callers.
package org.xclcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import org.xclcharts.renderer.XChart;

/**
 * A view that draws its charts through render(Canvas) in onDraw.
 */
public abstract class ChartView extends View {

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The charts this view shows, in drawing order.
     */
    public abstract List<XChart> bindChart();

    /**
     * Draws the bound charts in order; subclasses may draw their own way.
     */
    public void render(Canvas canvas) {
        for (XChart chart : bindChart()) {
            chart.render(canvas);
        }
    }

    /**
     * Redraws the view, so the charts show their current data.
     */
    public void refreshChart() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        render(canvas);
    }
}
