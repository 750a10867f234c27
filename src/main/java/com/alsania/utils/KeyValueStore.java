/*
 * Stores and reads single String values in the "key_value_store" preferences through the
 * application context, and writes debug log lines.
 */
package com.alsania.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alsania.ui.ShowSelfApp;

/**
 * Loose string values kept in SharedPreferences ("key_value_store"), and a debug log.
 */
public class KeyValueStore {

    private static SharedPreferences prefs() {
        return ShowSelfApp.getAppContext().getSharedPreferences("key_value_store", Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** The stored value, or null. */
    public static String get(String key) {
        return prefs().getString(key, null);
    }

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into "null", because Log.d rejects a null message.
        Log.d(tag, String.valueOf(message));
    }
}
