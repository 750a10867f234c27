package com.alsania.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One rank category from the rank definition reply. type picks the page (1 anchor, 2 star, 3 PK);
 * id is the category sent with the rank list requests.
 */
public class RankType implements Serializable {

    private int id;
    private int type;
    private String name;
    private ArrayList<SubBoard> subBoards = new ArrayList<>();

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public ArrayList<SubBoard> getSubBoards() {
        return subBoards;
    }

    public static RankType parse(JSONObject json) {
        RankType rankType = new RankType();
        rankType.id = json.optInt("id");
        rankType.type = json.optInt("type");
        rankType.name = json.optString("name");
        JSONArray boards = json.optJSONArray("subboards");
        if (boards != null) {
            for (int i = 0; i < boards.length(); i++) {
                JSONObject board = boards.optJSONObject(i);
                if (board != null) {
                    rankType.subBoards.add(SubBoard.parse(board));
                }
            }
        }
        return rankType;
    }
}
