/*
 * One rank sub-board read from JSON, holding an id and a name. It is Serializable, so it can
 * travel in a Bundle or Intent extra.
 */
package com.alsania.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One sub-board (a page such as a daily or weekly list) of a rank type.
 */
public class SubBoard implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static SubBoard parse(JSONObject json) {
        SubBoard board = new SubBoard();
        // optInt and optString never throw: a missing id becomes 0 and a missing name becomes the
        // empty string.
        board.id = json.optInt("id");
        board.name = json.optString("name");
        return board;
    }
}
