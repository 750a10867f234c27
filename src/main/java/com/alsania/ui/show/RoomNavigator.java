/*
 * Builds and starts the Intent for a room. Only roomid is set, so the screen's anchor_uid extra is
 * absent; the two-argument form passes no context map.
 */
package com.alsania.ui.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a live room: AudioShowActivity with the room id in "roomid" and, when given, the list's
 * context in "contextMap".
 */
public class RoomNavigator {

    public static void enterRoom(Context context, int roomId) {
        enterRoom(context, roomId, null);
    }

    public static void enterRoom(Context context, int roomId, Map<String, String> contextMap) {
        Intent intent = new Intent(context, AudioShowActivity.class);
        intent.putExtra("roomid", roomId);
        // A null map and an empty map both add no extra, so the receiver sees them the same way.
        // The HashMap copy is a Serializable value that putExtra accepts, and later edits to the
        // caller's map do not reach it.
        if (contextMap != null && !contextMap.isEmpty()) {
            intent.putExtra("contextMap", new HashMap<>(contextMap));
        }
        // Adapters and views may hold the application context, which needs a new task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
