package com.alsania.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One entry of a rank list: a room (type 1) or a user (type 2), with its level badge and the
 * gift and count it is ranked by.
 */
public class RankItem implements Serializable {

    private int type;
    private int uid;
    private int roomId;
    private String nickname;
    private String avatarUrl;
    private String levelImageUrl;
    private long count;
    private String giftName;
    private String giftImageUrl;

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getLevelImageUrl() {
        return levelImageUrl;
    }

    public long getCount() {
        return count;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftImageUrl() {
        return giftImageUrl;
    }

    public static RankItem parse(JSONObject json) {
        RankItem item = new RankItem();
        item.type = json.optInt("type");
        item.uid = json.optInt("uid");
        item.roomId = json.optInt("roomid");
        item.nickname = json.optString("nickname");
        item.avatarUrl = json.optString("avatarurl");
        item.levelImageUrl = json.optString("levelimageurl");
        item.count = json.optLong("count");
        item.giftName = json.optString("giftname");
        item.giftImageUrl = json.optString("giftimageurl");
        return item;
    }
}
