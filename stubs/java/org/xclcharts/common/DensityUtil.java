// Small stand-in for the XCL-Charts library, written from the project's callers.
package org.xclcharts.common;

import android.content.Context;

public class DensityUtil {

    /**
     * Converts dp to whole pixels, rounded to the nearest.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
