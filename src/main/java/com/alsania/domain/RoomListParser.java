/*
 * Turns the room list reply into a HashMap that screens read by key. The status code and message
 * go under the ApiPaths key names, and a list of ShowRoomInfo goes under "rooms", each element
 * built by ShowRoomInfo.parse.
 */
package com.alsania.domain;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.ShowRoomInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Parses a room list reply (serv_get_refrooms.php): {"statuscode":0,"message":"","rooms":[{room}]}
 * into a HashMap with the status code (Integer), the message and "rooms" (ArrayList of ShowRoomInfo).
 */
public class RoomListParser implements ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        HashMap<Object, Object> result = new HashMap<Object, Object>();
        // getInt throws JSONException when the status code is missing or not a number, so such a
        // reply fails the whole parse and yields no map.
        result.put(ApiPaths.statusCodeKey, json.getInt(ApiPaths.statusCodeKey));
        result.put(ApiPaths.messageKey, json.optString(ApiPaths.messageKey));
        ArrayList<ShowRoomInfo> rooms = new ArrayList<ShowRoomInfo>();
        JSONArray array = json.optJSONArray("rooms");
        // A reply without a "rooms" array still gets an empty list under "rooms", so readers never
        // find null there.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                rooms.add(ShowRoomInfo.parse(array.getJSONObject(i)));
            }
        }
        result.put("rooms", rooms);
        return result;
    }
}
