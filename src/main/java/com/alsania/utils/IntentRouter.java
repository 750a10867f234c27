/*
 * Maps a link string to an Intent by its scheme and host. http and https links go to the web page
 * screen. showself links have their query copied into String extras and then, for the room and
 * home hosts, get a target class. Anything else yields null. parse and parseUrl only call
 * buildIntent, and startIntent launches the result.
 */
package com.alsania.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alsania.packagetype.tutu.ui.activity.HomeTuTuActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.show.AudioShowActivity;

/**
 * Turns the app's links into Intents. Every query parameter becomes a String extra.
 * <ul>
 * <li>showself://room?roomid=N: the room N (roomid and anchor_uid as int extras).</li>
 * <li>showself://home?to=TAB&amp;tag_id=ID: the home screen on that tab.</li>
 * <li>other showself:// links: an Intent with no target, carrying the parameters (e.g.
 * type=upgrade&amp;upgradeUrl=...) for the caller to act on.</li>
 * <li>http(s) links: the page in HtmlDisplayActivity ("url").</li>
 * </ul>
 * Any other link gives null.
 */
public class IntentRouter {

    private static final String TAG = "IntentRouter";

    public static Intent parse(String url, Context context) {
        return buildIntent(url, context, false);
    }

    /** newTask adds FLAG_ACTIVITY_NEW_TASK, for starting from outside an activity. */
    public static Intent parse(String url, Context context, boolean newTask) {
        return buildIntent(url, context, newTask);
    }

    public static Intent parseUrl(String url, Context context) {
        return buildIntent(url, context, false);
    }

    public static Intent buildIntent(String url, Context context, boolean newTask) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The text is trimmed before parsing, so surrounding spaces do not matter. The scheme is
        // lower-cased, so an upper-case "HTTPS" still counts as https.
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        Intent intent;
        if ("http".equals(scheme) || "https".equals(scheme)) {
            intent = new Intent(context, HtmlDisplayActivity.class);
            intent.putExtra("url", url.trim());
        } else if ("showself".equals(scheme)) {
            intent = new Intent();
            // getQueryParameterNames throws on an opaque URI such as "showself:room", so such a
            // link carries no extras.
            if (uri.isHierarchical()) {
                for (String name : uri.getQueryParameterNames()) {
                    intent.putExtra(name, uri.getQueryParameter(name));
                }
            }
            String host = uri.getHost() == null ? "" : uri.getHost();
            if ("room".equals(host)) {
                intent.setClass(context, AudioShowActivity.class);
                intent.putExtra("roomid", Utils.parseInt(intent.getStringExtra("roomid")));
                intent.putExtra("anchor_uid", Utils.parseInt(intent.getStringExtra("anchor_uid")));
            } else if ("home".equals(host)) {
                intent.setClass(context, HomeTuTuActivity.class);
                // Together these flags return to a home screen already in the task, closing the
                // screens above it, and hand it the new Intent instead of creating another home
                // screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } else {
            return null;
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** Starts intent; one that no screen takes is logged and dropped. */
    public static void startIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        // A context that is not an activity can only start a screen in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no screen for " + intent, e);
        }
    }
}
