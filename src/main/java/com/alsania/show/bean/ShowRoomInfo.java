/*
 * Turns one room object from a server reply into a ShowRoomInfo through parse, which is the only
 * place the private fields are set; getters then expose them. Public fields can still be changed
 * later by the lists, as level_url is. The optional parts, the context map and the frame list,
 * stay null when their keys are absent, so readers must check for null rather than for empty. The
 * class and its FramePic are Serializable, so a room can travel in a Bundle or Intent.
 */
package com.alsania.show.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One room shown in the room lists (live tab, tag pages, recommend dialog).
 */
public class ShowRoomInfo implements Serializable {
    /**
     * Pinned so a serialized room still matches this class after compatible changes to its fields.
     */
    private static final long serialVersionUID = 1L;

    public int roomid;
    public String nickname;
    public String avatar;
    /** A level number from the server; the lists replace it in place by the icon URL. */
    public String level_url;
    public String member_num;
    public int live_status;
    public int is_mobile;
    public int cornerMarkId;
    /** Statistics context handed on when the room is entered. */
    public HashMap<String, String> contextMap;
    public int pkPower;
    public int pkGrade;
    public int winTimes;
    public int pkType;
    public int videoPKWinTimes;
    public String pkGradeImage;
    public int extraValue;

    /**
     * Set only by parse; the getters below are the only read access.
     */
    private int recommend;
    private int highRecommend;
    private String tag;
    private String interRoomid;
    private String familyName;
    private String familyAgentName;
    private List<FramePic> framePicList;

    /** A dynamic frame drawn over a room cell: type 2 avatar, 3 label, 5 tag. */
    public static class FramePic implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Filled only by the outer parse, which can reach these private fields from the enclosing
         * class.
         */
        private int type;
        private String url;

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }

    public int getRecommend() {
        return recommend;
    }

    public int getHighRecommend() {
        return highRecommend;
    }

    public String getTag() {
        return tag;
    }

    public String getInterRoomid() {
        return interRoomid;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getFamilyAgentName() {
        return familyAgentName;
    }

    public List<FramePic> getFramePicList() {
        return framePicList;
    }

    /**
     * Reads the keys named after the fields, in lower case ("roomid", "level_url", "pkpower",
     * "cornermarkid", "contextmap" as an object of strings, "framepiclist" as an array of
     * {"type", "url"}, ...); missing keys give 0 or "".
     */
    public static ShowRoomInfo parse(JSONObject json) {
        ShowRoomInfo room = new ShowRoomInfo();
        // Every field is read with an opt getter, so no JSONException can escape and a partial
        // object still yields a room.
        room.roomid = json.optInt("roomid");
        room.nickname = json.optString("nickname");
        room.avatar = json.optString("avatar");
        room.level_url = json.optString("level_url");
        room.member_num = json.optString("member_num");
        room.live_status = json.optInt("live_status");
        room.is_mobile = json.optInt("is_mobile");
        room.cornerMarkId = json.optInt("cornermarkid");
        room.pkPower = json.optInt("pkpower");
        room.pkGrade = json.optInt("pkgrade");
        room.winTimes = json.optInt("wintimes");
        room.pkType = json.optInt("pktype");
        room.videoPKWinTimes = json.optInt("videopkwintimes");
        room.pkGradeImage = json.optString("pkgradeimage");
        room.extraValue = json.optInt("extravalue");
        room.recommend = json.optInt("recommend");
        room.highRecommend = json.optInt("highrecommend");
        room.tag = json.optString("tag");
        room.interRoomid = json.optString("interroomid");
        room.familyName = json.optString("familyname");
        room.familyAgentName = json.optString("familyagentname");

        // optJSONObject returns null when the key is missing or holds no object, and contextMap
        // then stays null.
        JSONObject context = json.optJSONObject("contextmap");
        if (context != null) {
            room.contextMap = new HashMap<>();
            for (Iterator<String> keys = context.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns non-string values into text, so {"pos":3} is stored as "pos" ->
                // "3".
                room.contextMap.put(key, context.optString(key));
            }
        }
        // The same rule applies here: no array under "framepiclist" leaves framePicList null,
        // while an empty array gives an empty list.
        JSONArray frames = json.optJSONArray("framepiclist");
        if (frames != null) {
            room.framePicList = new ArrayList<>();
            for (int i = 0; i < frames.length(); i++) {
                JSONObject item = frames.optJSONObject(i);
                // Non-object entries are skipped, so the list can be shorter than the array;
                // [{"type":2,"url":"a"}, 5] yields one frame.
                if (item != null) {
                    FramePic frame = new FramePic();
                    frame.type = item.optInt("type");
                    frame.url = item.optString("url");
                    room.framePicList.add(frame);
                }
            }
        }
        return room;
    }
}
