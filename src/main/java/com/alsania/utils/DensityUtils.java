/*
 * Converts dp to pixels using a context's display metrics, or the system's when the context is
 * null. The dip2px and dpToPx forms all end in dp2px.
 */
package com.alsania.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp to pixel conversion and display size. Calls without a context use the system's display.
 */
public class DensityUtils {

    private static DisplayMetrics metrics(Context context) {
        return (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics();
    }

    /** dp in pixels, rounded: e.g. 10 dp at density 3.0 is 30 px. */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds non-negative values half up: 10.2 dp at density 2.75
        // is 28.05, which gives 28 px.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dp2px(null, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(null, dp);
    }

    public static int getDisplayWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return metrics(context).heightPixels;
    }
}
