/*
 * Immutable carrier of a user's uid, nickname and avatar: the constructor fixes all three and only
 * getters expose them.
 */
package com.alsania.show.bean;

import java.io.Serializable;

/**
 * A user in a room, as the room's dialogs show it (the target of a no-speak or remove action).
 */
public class UserBean implements Serializable {

    private int uid;
    private String nickname;
    private String avatar;

    /**
     * Values are stored as given, so a null nickname or avatar is kept.
     */
    public UserBean(int uid, String nickname, String avatar) {
        this.uid = uid;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public int getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
