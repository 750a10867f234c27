/*
 * Splits sign-in data between two stores. The login type, account name and restricted flag live on
 * the UserInfo that UserStore keeps, while the password, login state and third-party tokens go to
 * the "account" preferences. Every UserInfo change is a read-modify-write: UserStore returns a new
 * copy on each call, so a setter has no effect until saveUserInfo writes the object back. All
 * methods use ShowSelfApp's application context, which must be set before the first call.
 */
package com.alsania.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsania.domain.UserInfo;
import com.alsania.ui.ShowSelfApp;

/**
 * The credentials used to sign in (SharedPreferences "account") and the signed-in account's
 * restricted-mode flag. The login type and account name go on the stored UserInfo.
 */
public class AccountUtils {

    private static final AccountUtils instance = new AccountUtils();

    public static AccountUtils getInstance() {
        return instance;
    }

    private static Context context() {
        return ShowSelfApp.getAppContext();
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    /** Whether the signed-in account is in restricted mode. */
    public static boolean isRestrictedMode() {
        return UserStore.getUserInfo(context()).isRestrictedMode();
    }

    public static void setRestrictedMode(boolean restricted) {
        UserInfo user = UserStore.getUserInfo(context());
        user.setRestrictedMode(restricted);
        UserStore.saveUserInfo(context(), user);
    }

    /** Keeps an account login: its type, account name and password. */
    public void saveAccount(int loginType, String account, String password) {
        UserInfo user = UserStore.getUserInfo(context());
        user.setLoginType(loginType);
        user.setAccount(account);
        UserStore.saveUserInfo(context(), user);
        prefs().edit().putString("password", password).apply();
    }

    public void setLoginType(int loginType) {
        UserInfo user = UserStore.getUserInfo(context());
        user.setLoginType(loginType);
        UserStore.saveUserInfo(context(), user);
    }

    /** Whether the server login has completed. */
    public void setLoginState(boolean loggedIn) {
        prefs().edit().putBoolean("login_state", loggedIn).apply();
    }

    /** Keeps a third-party login (type 2 is QQ): its open id, token and expiry (epoch ms). */
    public void saveThirdPartyToken(int type, String openId, String token, String expireTime) {
        // The type is a suffix on each key, so every login type keeps its own set: type 2 writes
        // "openid_2", "token_2" and "expire_2". Saving the same type again overwrites them.
        prefs().edit().putString("openid_" + type, openId)
                .putString("token_" + type, token)
                .putString("expire_" + type, expireTime).apply();
    }
}
