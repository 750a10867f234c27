package com.alsania.domain;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;

/**
 * One medal the user has received ("rcv_medals" in the achievement reply).
 */
public class MedalBean implements Serializable {
    public int id;
    public String name;
    public String image;

    /**
     * Returns null for null or malformed JSON.
     */
    public static MedalBean fromJson(String json) {
        try {
            return new Gson().fromJson(json, MedalBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
