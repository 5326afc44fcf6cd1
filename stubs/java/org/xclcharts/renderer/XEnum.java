// Small stand-in for the XCL-Charts library, written from the project's callers.
package org.xclcharts.renderer;

public class XEnum {

    /**
     * How grid lines are stroked.
     */
    public enum LineStyle {
        SOLID, DASH
    }

    /**
     * Side of the plot area that carries the data axis.
     */
    public enum AxisLocation {
        LEFT, RIGHT
    }
}
