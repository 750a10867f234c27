/*
 * Static values about the installed build. versionName is read once, when the class is first
 * loaded.
 */
package com.alsania.utils;

import android.content.pm.PackageInfo;

import com.alsania.ui.ShowSelfApp;

/**
 * Facts about this build of the app.
 */
public class AppInfo {

    /** The manifest's versionName ("" when it gives none). */
    public static String versionName = readVersionName();

    /** Broadcast when a pushed message has arrived. */
    public static final String ACTION_RECEIVE_MESSAGE = "com.lehai.receive_message";

    /** The app's ids with the QQ and WeChat open platforms; none is issued to this build. */
    public static final String QQ_APP_ID = "";
    public static final String WX_APP_ID = "";

    private static String readVersionName() {
        // The app context may not be set yet when the class loads. In that case the fallback is
        // kept, because nothing here reads the name again.
        PackageInfo info = ShowSelfApp.getAppContext() == null ? null
                : Utils.getPackageInfo(ShowSelfApp.getAppContext());
        return info == null || info.versionName == null ? "" : info.versionName;
    }
}
