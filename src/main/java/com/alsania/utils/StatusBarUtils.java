/*
 * Works with WindowUtils on screens drawn under a transparent status bar. The bar's height comes
 * from system resources, its colour from a page view sized to that height, and its icon shade from
 * the decor view's LIGHT_STATUS_BAR flag. The helpers here only set or clear that one flag, so the
 * layout flags WindowUtils set are kept.
 */
package com.alsania.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

/**
 * The status bar of screens laid out under it (WindowUtils.init): its height, the colour a page
 * gives it through its own view, and dark or light icons.
 */
public class StatusBarUtils {

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // The dimension is looked up by name. An id of 0 means it is missing, and the height is
        // then 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth() {
        return Utils.getScreenWidth();
    }

    /** Lays activity out under the status bar; statusView, when given, takes the bar's height. */
    public static void setStatusBar(Activity activity, View statusView) {
        WindowUtils.init(activity);
        if (statusView != null) {
            ViewGroup.LayoutParams params = statusView.getLayoutParams();
            // statusView must already have layout params, as a view inflated inside a parent does.
            params.height = getStatusBarHeight();
            statusView.setLayoutParams(params);
        }
    }

    /** Colours the bar through statusView; darkIcons picks dark icons for a light colour. */
    public static void setStatusBarColor(Activity activity, View statusView, int colorRes, boolean darkIcons) {
        if (statusView != null) {
            statusView.setBackgroundColor(statusView.getResources().getColor(colorRes));
        }
        setDarkIcons(activity, darkIcons);
    }

    public static void setStatusBarView(Activity activity, View statusView, int colorRes, boolean darkIcons) {
        setStatusBarColor(activity, statusView, colorRes, darkIcons);
    }

    /** A page whose header runs under the bar: transparent bar, light icons. */
    public static void initStatusBar(Activity activity) {
        WindowUtils.init(activity);
        setDarkIcons(activity, false);
    }

    /** Back to light icons. */
    public static void resetStatusBar(Activity activity) {
        setDarkIcons(activity, false);
    }

    private static void setDarkIcons(Activity activity, boolean dark) {
        // LIGHT_STATUS_BAR exists from API 23 (M); on older versions the icons stay as the system
        // draws them.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
