/*
 * Keeps the signed-in user as Gson JSON, together with the share settings and the news JSON, in
 * one preferences file. getUserInfo builds a new object on every call and saveUserInfo writes the
 * whole object back. Callers therefore read, change and save, and edits to an object that is never
 * saved are lost.
 */
package com.alsania.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsania.domain.UserInfo;
import com.alsania.ui.ShowSelfApp;
import com.google.gson.Gson;

import org.json.JSONArray;

/**
 * The signed-in account and its settings, in SharedPreferences ("user_store"): the account as
 * JSON under "user_info", the share settings, and the news popups that pushes left.
 */
public class UserStore {

    private static final String PREFS = "user_store";
    private static final String KEY_USER = "user_info";
    private static final String KEY_NEWS = "news";

    private static SharedPreferences prefs(Context context) {
        // Going through the application context means any Context, activity or not, reaches the
        // same file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return prefs(ShowSelfApp.getAppContext());
    }

    /** The signed-in account, or a blank one (uid 0) when nobody is signed in. */
    public static UserInfo getUserInfo(Context context) {
        String json = prefs(context).getString(KEY_USER, null);
        // Gson can return null, for example for an empty string, so a missing entry and an empty
        // entry both become a blank user.
        UserInfo user = json == null ? null : new Gson().fromJson(json, UserInfo.class);
        return user == null ? new UserInfo() : user;
    }

    /** Stores user as the signed-in account. */
    public static void saveUserInfo(Context context, UserInfo user) {
        prefs(context).edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public static void saveShareSettingsType1(JSONArray settings) {
        saveShareSettings(1, settings);
    }

    public static void saveShareSettingsType4(JSONArray settings) {
        saveShareSettings(4, settings);
    }

    private static void saveShareSettings(int type, JSONArray settings) {
        String key = "share_settings_" + type;
        // A null array removes the key, so a later read finds no settings instead of old ones.
        if (settings == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, settings.toString()).apply();
        }
    }

    /** The stored news popups: a JSON object mapping each key to a NewsHandleInfo, or null. */
    public static String getNewsJson() {
        return prefs().getString(KEY_NEWS, null);
    }

    public static void saveNewsJson(String json) {
        prefs().edit().putString(KEY_NEWS, json).apply();
    }
}
