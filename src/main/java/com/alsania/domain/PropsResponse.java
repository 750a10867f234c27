package com.alsania.domain;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.MedalListBean;
import com.alsania.show.bean.PropShallBean;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Parses the card's props reply (serv_getprop_shall.php): medals, wards, cars, lucky numbers and
 * managed rooms. The status is always in the map; the rest only on success. A missing list gives
 * an empty one.
 */
public class PropsResponse implements ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        int status = json.optInt(ApiPaths.statusCodeKey, ApiPaths.errorCodeGeneric);
        map.put(ApiPaths.statusCodeKey, status);
        map.put(ApiPaths.messageKey, json.optString(ApiPaths.messageKey));
        if (status != ApiPaths.statusFlag) {
            return map;
        }
        map.put("ward_switch", json.optInt("ward_switch"));
        map.put("anchor_medal", list(json, "anchor_medal", MedalListBean.class));
        map.put("user_medal", list(json, "user_medal", MedalListBean.class));
        map.put("wardPropsBean", list(json, "wardProps", WardBean.class));
        map.put("vehiclePropsBean", list(json, "vehicleProps", PropShallBean.class));
        map.put("luckNumberPropsBean", list(json, "luckNumberProps", PropShallBean.class));
        map.put("manageRoomsBean", list(json, "manageRooms", PropShallBean.class));
        map.put("anchor_level_url", json.optString("anchor_level_url"));
        map.put("user_level_url", json.optString("user_level_url"));
        map.put("usermedal_totalstatus", json.optInt("usermedal_totalstatus"));
        map.put("anchor_medal_num", json.optInt("anchor_medal_num"));
        map.put("user_medal_num", json.optInt("user_medal_num"));
        return map;
    }

    /**
     * Entries that are not objects are skipped; a field of the wrong type fails the whole reply.
     */
    private static <T> ArrayList<T> list(JSONObject json, String key, Class<T> type) throws JSONException {
        ArrayList<T> list = new ArrayList<T>();
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return list;
        }
        Gson gson = new Gson();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            try {
                list.add(gson.fromJson(item.toString(), type));
            } catch (JsonParseException e) {
                throw new JSONException(key + ": " + e.getMessage());
            }
        }
        return list;
    }
}
