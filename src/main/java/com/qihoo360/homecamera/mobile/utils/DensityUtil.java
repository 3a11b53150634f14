/*
 * Converts dp to whole pixels, rounding to nearest: 3dp at density 1.5 is 4.5, plus 0.5, truncated
 * to 5.
 */
package com.qihoo360.homecamera.mobile.utils;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(float dp) {
        return dip2px(Utils.getContext(), dp);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
