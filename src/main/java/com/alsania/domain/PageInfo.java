package com.alsania.domain;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * A user's card page ("user" in the 1004 reply). Gifts, charm, beauty and wealth are filled later
 * from the achievement reply (20016), so parse leaves them empty.
 */
public class PageInfo implements Serializable {
    private int id;
    private int uid;
    private String nickname;
    private String avatar;
    private int gender;
    private int displayId;
    private int followCount;
    private int fansCount;
    private int supportCount;
    private int anchorLevel;
    /** 0 none, 1 followed by this user, 2 following this user, 3 mutual. */
    private int relation;
    private int followType;
    private int followSource;
    private int followFlag;
    private String starInfo;
    private String flowerInfo;
    private String gifts;
    private String affinityInfo;
    private String beautyInfo;
    private String wealthInfo;
    private String anchorInfo;
    private String gardenInfo;
    private List<MedalBean> receivedMedals;
    private String armyName;
    private int armyLevel;
    private int armyRole;
    private int armyGroupId;
    private String badgeUrl;

    /**
     * Returns null only for null input. The level infos are JSON objects kept as their text.
     */
    public static PageInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        PageInfo page = new PageInfo();
        page.id = json.optInt("id");
        page.uid = json.optInt("uid");
        page.nickname = json.optString("nickname");
        page.avatar = json.optString("avatar");
        page.gender = json.optInt("gender");
        page.displayId = json.optInt("displayid");
        page.followCount = json.optInt("followcount");
        page.fansCount = json.optInt("fanscount");
        page.supportCount = json.optInt("supportcount");
        page.anchorLevel = json.optInt("anchorlevel");
        page.relation = json.optInt("relation");
        page.followType = json.optInt("followtype");
        page.followSource = json.optInt("followsource");
        JSONObject star = json.optJSONObject("star_info");
        page.starInfo = star == null ? null : star.toString();
        JSONObject flower = json.optJSONObject("flower_info");
        page.flowerInfo = flower == null ? null : flower.toString();
        page.armyGroupId = json.optInt("army_id");
        return page;
    }

    public int getId() {
        return id;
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

    public int getGender() {
        return gender;
    }

    public int getDisplayId() {
        return displayId;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getSupportCount() {
        return supportCount;
    }

    public int getAnchorLevel() {
        return anchorLevel;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public int getFollowType() {
        return followType;
    }

    public int getFollowSource() {
        return followSource;
    }

    public void setFollowFlag(int followFlag) {
        this.followFlag = followFlag;
    }

    public String getStarInfo() {
        return starInfo;
    }

    public String getFlowerInfo() {
        return flowerInfo;
    }

    public void setFlowerInfo(String flowerInfo) {
        this.flowerInfo = flowerInfo;
    }

    public String getGifts() {
        return gifts;
    }

    public void setGifts(String gifts) {
        this.gifts = gifts;
    }

    public String getAffinityInfo() {
        return affinityInfo;
    }

    public void setAffinityInfo(String affinityInfo) {
        this.affinityInfo = affinityInfo;
    }

    public String getBeautyInfo() {
        return beautyInfo;
    }

    public void setBeautyInfo(String beautyInfo) {
        this.beautyInfo = beautyInfo;
    }

    public String getWealthInfo() {
        return wealthInfo;
    }

    public void setWealthInfo(String wealthInfo) {
        this.wealthInfo = wealthInfo;
    }

    public void setAnchorInfo(String anchorInfo) {
        this.anchorInfo = anchorInfo;
    }

    public void setGardenInfo(String gardenInfo) {
        this.gardenInfo = gardenInfo;
    }

    public void setReceivedMedals(List<MedalBean> receivedMedals) {
        this.receivedMedals = receivedMedals;
    }

    public void setArmyName(String armyName) {
        this.armyName = armyName;
    }

    public void setArmyLevel(int armyLevel) {
        this.armyLevel = armyLevel;
    }

    public void setArmyRole(int armyRole) {
        this.armyRole = armyRole;
    }

    public int getArmyGroupId() {
        return armyGroupId;
    }

    public void setArmyGroupId(int armyGroupId) {
        this.armyGroupId = armyGroupId;
    }

    public void setBadgeUrl(String badgeUrl) {
        this.badgeUrl = badgeUrl;
    }
}
