package com.alsania.domain;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the rank replies (rank definition and rank list) into a map: the status code as an
 * Integer under ApiPaths.statusCodeKey, the text under ApiPaths.messageKey, the rank types under
 * "boards" and the rank places under "items" when the reply holds them.
 */
public class RankListParser implements ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        HashMap<Object, Object> map = new HashMap<>();
        map.put(ApiPaths.statusCodeKey, json.getInt(ApiPaths.statusCodeKey));
        map.put(ApiPaths.messageKey, json.optString(ApiPaths.messageKey));

        JSONArray boards = json.optJSONArray("boards");
        if (boards != null) {
            ArrayList<RankType> rankTypes = new ArrayList<>();
            for (int i = 0; i < boards.length(); i++) {
                rankTypes.add(RankType.parse(boards.getJSONObject(i)));
            }
            map.put("boards", rankTypes);
        }

        JSONArray items = json.optJSONArray("items");
        if (items != null) {
            ArrayList<RankGroup> groups = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                groups.add(RankGroup.parse(items.getJSONObject(i)));
            }
            map.put("items", groups);
        }
        return map;
    }
}
