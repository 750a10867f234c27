package com.alsania.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One place of a rank list: the ranked entry and the entries listed under it (for example the
 * top senders of that anchor's gift).
 */
public class RankGroup implements Serializable {

    private RankItem topItem;
    private ArrayList<RankItem> subItems = new ArrayList<>();

    public RankItem getTopItem() {
        return topItem;
    }

    public ArrayList<RankItem> getSubItems() {
        return subItems;
    }

    /**
     * The room this place stands for; the ranked entry carries its room id.
     */
    public RankItem getRoom() {
        return topItem;
    }

    public static RankGroup parse(JSONObject json) {
        RankGroup group = new RankGroup();
        JSONObject top = json.optJSONObject("topitem");
        group.topItem = RankItem.parse(top != null ? top : new JSONObject());
        JSONArray subs = json.optJSONArray("subitems");
        if (subs != null) {
            for (int i = 0; i < subs.length(); i++) {
                JSONObject sub = subs.optJSONObject(i);
                if (sub != null) {
                    group.subItems.add(RankItem.parse(sub));
                }
            }
        }
        return group;
    }
}
