// Small stand-in for the XCL-Charts library, written from the project's callers.
package org.xclcharts.renderer.plot;

/**
 * Legend of a chart. This stand-in draws no legend, so hide() only records the choice.
 */
public class PlotLegend {
    private boolean visible = true;

    public void hide() {
        visible = false;
    }
}
