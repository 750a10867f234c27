/*
 * Holds one army board entry read from a JSON object. Only parse() sets the fields; the getters
 * just read them. Because parse() uses the opt getters, a missing key gives 0 or an empty string,
 * never an exception. The bean is Serializable, so an entry can be written with Java
 * serialization.
 */
package com.alsania.show.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One entry of an army board: an army (daily and total boards) or an anchor with the army that
 * backs it (weekly boards). conValue is the contribution or power the board ranks by.
 */
public class ArmyListBean implements Serializable {

    private int id;
    private int rank;
    private String armyName;
    private int armyLevel;
    private String badgeUrl;
    private String armyIconUrl;
    private int roomId;
    private String nickName;
    private String anchorUrl;
    /**
     * Held as a long and read with optLong, so values beyond the int range are kept.
     */
    private long conValue;

    public int getId() {
        return id;
    }

    public int getRank() {
        return rank;
    }

    public String getArmyName() {
        return armyName;
    }

    public int getArmyLevel() {
        return armyLevel;
    }

    public String getBadgeUrl() {
        return badgeUrl;
    }

    public String getArmyIconUrl() {
        return armyIconUrl;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAnchorUrl() {
        return anchorUrl;
    }

    public long getConValue() {
        return conValue;
    }

    /**
     * JSON keys are all lowercase; for example {"rank":3} gives rank 3, armyName "" and conValue
     * 0.
     */
    public static ArmyListBean parse(JSONObject json) {
        ArmyListBean bean = new ArmyListBean();
        bean.id = json.optInt("id");
        bean.rank = json.optInt("rank");
        bean.armyName = json.optString("armyname");
        bean.armyLevel = json.optInt("armylevel");
        bean.badgeUrl = json.optString("badgeurl");
        bean.armyIconUrl = json.optString("armyiconurl");
        bean.roomId = json.optInt("roomid");
        bean.nickName = json.optString("nickname");
        bean.anchorUrl = json.optString("anchorurl");
        bean.conValue = json.optLong("convalue");
        return bean;
    }
}
