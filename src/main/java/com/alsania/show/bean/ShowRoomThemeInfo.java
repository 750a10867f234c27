/*
 * Parses one theme object into its id and room list, reusing ShowRoomInfo.parse for each room. The
 * three list-position fields are not read from JSON and stay 0 until the adapter sets them.
 */
package com.alsania.show.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One theme of the category page (request 20017 "themelist"): its rooms, plus the row range that
 * RoomThemeAdapter.setThemes assigns to it in the list.
 */
public class ShowRoomThemeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int theme_id;
    /**
     * Starts empty and is never null, so a theme without "roominfolist" simply has no rooms.
     */
    public ArrayList<ShowRoomInfo> roominfolist = new ArrayList<>();

    /** Set by RoomThemeAdapter: 1 for the recommend row, -1 otherwise. */
    public int isRecommendAnchor;
    /** First list row of this theme. */
    public int minListViewPosition;
    /** Rows this theme takes. */
    public int listViewItemCount;

    /**
     * Reads "theme_id" and the "roominfolist" array of rooms (see ShowRoomInfo.parse).
     */
    public static ShowRoomThemeInfo parse(JSONObject json) {
        ShowRoomThemeInfo theme = new ShowRoomThemeInfo();
        theme.theme_id = json.optInt("theme_id");
        JSONArray rooms = json.optJSONArray("roominfolist");
        if (rooms != null) {
            for (int i = 0; i < rooms.length(); i++) {
                JSONObject room = rooms.optJSONObject(i);
                // Non-object entries are skipped rather than parsed, so only real room objects
                // reach the list.
                if (room != null) {
                    theme.roominfolist.add(ShowRoomInfo.parse(room));
                }
            }
        }
        return theme;
    }
}
