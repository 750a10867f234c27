/*
 * Serializable bean for the signed-in account: its id, the access token, profile texts and
 * switches. HttpRequest reads getUserId and getAccessToken from it to sign each request. Every
 * setter stores its value as given, with no checks.
 */
package com.alsania.domain;

import java.io.Serializable;

/**
 * The signed-in account, as UserStore keeps it. getUid, getUserId and getOwnerId all name the
 * same id. A blank UserInfo (uid 0) stands for "nobody signed in".
 */
public class UserInfo implements Serializable {

    /**
     * HttpRequest adds this to a request only when it is above 0, so 0 leaves requests without a
     * uid.
     */
    private int uid;
    private int userType;
    /**
     * HttpRequest sends it as "accessToken" only when it is not empty.
     */
    private String accessToken;
    private String nickName;
    private String avatar;
    private String mobile;
    private String account;
    /**
     * Starts at -1 rather than Java's default 0, so an account whose login type was never set can
     * be told apart from one set to 0.
     */
    private int loginType = -1;
    private int wardSwitch;
    // Restricted (juvenile) mode of this account: the recharge and "me" tabs stay closed.
    private boolean restrictedMode;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Reads the same uid field as getUid, so setUid changes what all three id getters return.
     */
    public int getUserId() {
        return uid;
    }

    public int getOwnerId() {
        return uid;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getWardSwitch() {
        return wardSwitch;
    }

    public void setWardSwitch(int wardSwitch) {
        this.wardSwitch = wardSwitch;
    }

    public boolean isRestrictedMode() {
        return restrictedMode;
    }

    public void setRestrictedMode(boolean restrictedMode) {
        this.restrictedMode = restrictedMode;
    }
}
