/*
 * Static shortcuts to the signed-in UserInfo that UserStore keeps.
 */
package com.alsania.utils;

import android.content.Context;

import com.alsania.domain.UserInfo;
import com.alsania.ui.ShowSelfApp;

/**
 * The signed-in user; UserStore keeps it.
 */
public class AccountUtils2 {

    public static UserInfo getUserInfo(Context context) {
        return UserStore.getUserInfo(context);
    }

    public static int getUserId(Context context) {
        // With nobody signed in, UserStore gives a blank user, so this returns its uid 0 instead
        // of failing.
        return getUserInfo(context).getUserId();
    }

    public static void saveUserInfo(Context context, UserInfo user) {
        UserStore.saveUserInfo(context, user);
    }

    /** Stores the signed-in user's ward switch. */
    public static void saveWardSwitch(int wardSwitch) {
        Context context = ShowSelfApp.getAppContext();
        // Reads, changes and writes back the whole user, because each getUserInfo call returns a
        // new copy.
        UserInfo user = getUserInfo(context);
        user.setWardSwitch(wardSwitch);
        saveUserInfo(context, user);
    }
}
