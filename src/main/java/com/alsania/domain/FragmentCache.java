package com.alsania.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One tag of the live tab (request 200030): a page in LiveShowsTuTuFragment's pager. Tag id 1 is
 * the category page, the others are plain tag pages.
 */
public class FragmentCache implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    /** Passed to the room lists: 1 shows each room's live status strip. */
    private int liveStatus;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    /**
     * Reads "id", "title" and "livestatus"; missing keys give 0 or "".
     */
    public static FragmentCache parse(JSONObject json) {
        FragmentCache tag = new FragmentCache();
        tag.id = json.optInt("id");
        tag.title = json.optString("title");
        tag.liveStatus = json.optInt("livestatus");
        return tag;
    }
}
