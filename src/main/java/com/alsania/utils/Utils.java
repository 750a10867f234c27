/*
 * Static helpers shared across screens: tap throttling, version and restricted-mode prompts,
 * removal of stored news popups, package and network queries, input checks, toasts, a shared
 * progress dialog, number parsing, and URLs for web pages and config icons. Most of them reach the
 * application context through ShowSelfApp or the signed-in user through UserStore. The last tap
 * time and the progress dialog are static state shared by every screen.
 */
package com.alsania.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alsania.config.ConfigHelper;
import com.alsania.ui.ShowSelfApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    private static final String TAG = "Utils";
    // Taps closer together than this count as one.
    private static final long FAST_CLICK_MS = 500;
    /**
     * The "*" lets an empty string match, so an empty name or password passes here and only the
     * caller's length check stops it.
     */
    private static final Pattern LOGIN_NAME = Pattern.compile("[A-Za-z0-9_]*");
    private static final Pattern PASSWORD = Pattern.compile("[\\x21-\\x7E]*");

    /**
     * There is one time for the whole app, so a tap on one view counts against a tap on any other.
     */
    private static long lastClickTime;
    private static Dialog progressDialog;

    /** True for a tap that comes less than FAST_CLICK_MS after the last counted one. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // A zero time means no tap has been counted yet. The time moves only for counted taps:
        // with taps at 1000, 1300 and 1600 ms, the second is fast, and the third is 600 ms after
        // 1000, so it counts.
        if (lastClickTime != 0 && now - lastClickTime < FAST_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isFastClick() {
        return isFastDoubleClick();
    }

    /** The key the home screen is registered under with HostActivity.addTask. */
    public static String getTaskKey() {
        return "home";
    }

    /**
     * isNew "1" (the server's flag) offers the new version for download; otherwise, when
     * tellIfLatest, says the app is up to date.
     */
    public static void checkNewVersion(final Activity activity, String isNew, boolean tellIfLatest) {
        // Nothing is shown for a missing or finishing activity, whose window can no longer take a
        // dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if ("1".equals(isNew)) {
            new AlertDialog.Builder(activity).setTitle("发现新版本").setMessage("兔兔有新版本了，是否前往下载？")
                    .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The download page opens in whichever app takes ACTION_VIEW for
                            // AppConstants.downloadUrl. If there is none, startIntent logs it and
                            // the dialog just closes.
                            IntentRouter.startIntent(activity,
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.downloadUrl)));
                        }
                    }).setNegativeButton("以后再说", null).show();
        } else if (tellIfLatest) {
            showToast(activity, "已是最新版本");
        }
    }

    /** Tells that restricted mode keeps this part of the app closed. */
    public static void showRestrictedModeTip(Activity activity) {
        showToast(activity, "青少年模式下暂不可用");
    }

    /** Drops the stored news popup under key. */
    public static void removeNews(Object key) {
        // With no stored news there is nothing to remove. Malformed JSON is logged and left stored
        // unchanged.
        String json = UserStore.getNewsJson();
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject news = new JSONObject(json);
            // Keys are compared as text, so an int 7 and "7" remove the same entry. A missing key
            // leaves the object unchanged, but it is still written back.
            news.remove(String.valueOf(key));
            UserStore.saveNewsJson(news.toString());
        } catch (JSONException e) {
            Log.w(TAG, "bad news json", e);
        }
    }

    /** A news popup is shown once: after showing, it leaves the store. */
    public static void afterShow(Object key) {
        removeNews(key);
    }

    /** Whether the activity in front of the app is className. */
    public static boolean isTopActivity(String className) {
        Activity top = ShowSelfApp.getAppContext().getResumedActivity();
        // Compares the full class name, such as "com.alsania.ui.show.AudioShowActivity", and gives
        // false when getResumedActivity returns null.
        return top != null && top.getClass().getName().equals(className);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** The Base64 channel the build was packed with (manifest meta-data "CHANNEL"), or null. */
    public static String getEncodedChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A build without "CHANNEL" in its meta-data, or with no meta-data at all, gives null.
            return info.metaData == null ? null : info.metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // An active network that is not connected yet, such as one still connecting, counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    /** Letters, digits and "_" only (the length is checked by the caller). */
    public static boolean isValidLoginName(String name) {
        return name != null && LOGIN_NAME.matcher(name).matches();
    }

    /** Visible ASCII only, no spaces (the length is checked by the caller). */
    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static void showToast(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The application context keeps the toast from holding on to a closing activity; a null
        // context falls back to ShowSelfApp's.
        Context ctx = context == null ? ShowSelfApp.getAppContext() : context.getApplicationContext();
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int textRes) {
        Context ctx = context == null ? ShowSelfApp.getAppContext() : context;
        // The resource is resolved with the given context and shown through the String form, so
        // empty resource text shows nothing.
        showToast(ctx, ctx.getString(textRes));
    }

    public static void showToast(String text) {
        showToast(null, text);
    }

    public static void showToast(int textRes) {
        showToast(null, textRes);
    }

    public static void showToastText(String text) {
        showToast(null, text);
    }

    public static void showMessage(String text) {
        showToast(null, text);
    }

    public static void showMessage(Context context, String text) {
        showToast(context, text);
    }

    public static void dismissProgressDialog(Context context) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The field is cleared even when the dialog was already hidden, so a later call does
            // nothing and no closed dialog is kept.
            progressDialog = null;
        }
    }

    public static void dismissLoading(Context context) {
        dismissProgressDialog(context);
    }

    public static void dismissLoadingDialog(Context context) {
        dismissProgressDialog(context);
    }

    public static void hideLoading(Context context) {
        dismissProgressDialog(context);
    }

    /** The number in text, or 0 when it is none. */
    public static int parseInt(String text) {
        try {
            // Catching RuntimeException covers null, where trim throws NullPointerException, as
            // well as bad text. " 42 " gives 42, while "4.2" and "3000000000" (beyond int) give 0.
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static int toInt(String text) {
        return parseInt(text);
    }

    /** A web page's URL with the signed-in session added (accessToken, terminal=2 for Android). */
    public static String buildWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // With nobody signed in, the blank user's token is used; a null token becomes an
        // accessToken with no value.
        String token = UserStore.getUserInfo(ShowSelfApp.getAppContext()).getAccessToken();
        try {
            token = token == null ? "" : URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so in practice this branch is not reached.
            throw new IllegalStateException(e);
        }
        // A URL that already has a query gets "&": "page?a=1" becomes
        // "page?a=1&accessToken=T&terminal=2", while "page" becomes
        // "page?accessToken=T&terminal=2".
        return url + (url.contains("?") ? "&" : "?") + "accessToken=" + token + "&terminal=2";
    }

    /** Icon of a PK grade (config "pk.grade.icon"). */
    public static String getPkGradeUrl(int grade) {
        return iconUrl("pk.grade.icon", grade);
    }

    /** Icon of a PK win streak (config "pk.wintimes.icon"). */
    public static String getWinTimesUrl(int winTimes) {
        return iconUrl("pk.wintimes.icon", winTimes);
    }

    private static String iconUrl(String key, int number) {
        String pattern = ConfigHelper.getValue(key);
        // A key missing from the config gives null. A pattern with no format specifier gives the
        // same URL for every number.
        return pattern == null ? null : ConfigHelper.resolveUrl(String.format(pattern, number));
    }

    /** How an H5 page is told which screen opened it. */
    public static String getActivityParam(Activity activity) {
        // Returns the simple class name, such as "AudioShowActivity".
        return activity == null ? "" : activity.getClass().getSimpleName();
    }
}
