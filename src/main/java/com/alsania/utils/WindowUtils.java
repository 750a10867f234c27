/*
 * Prepares an activity's window for drawing under the status bar; StatusBarUtils calls it before
 * sizing a page's bar view.
 */
package com.alsania.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lays a screen out under a transparent status bar, so a page's own view of status-bar height
 * (StatusBarUtils.getStatusBarHeight) gives the bar its colour.
 */
public class WindowUtils {

    public static void init(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent-status flag would tint the bar over the colour set below, so it is
        // cleared first. DRAWS_SYSTEM_BAR_BACKGROUNDS lets setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // The flags are OR-ed onto the current ones, so a light-icon flag set earlier stays.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
