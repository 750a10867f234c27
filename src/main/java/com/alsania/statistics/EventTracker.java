package com.alsania.statistics;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Records tracking events: logs each one and keeps the latest MAX_EVENTS in memory, oldest first.
 * No collection server is part of this build.
 */
public class EventTracker {

    private static final String TAG = "EventTracker";
    private static final int MAX_EVENTS = 200;
    private static final EventTracker instance = new EventTracker();

    private final List<JSONObject> events = new ArrayList<>();

    public static EventTracker getInstance() {
        return instance;
    }

    public synchronized void track(JSONObject event) {
        if (event == null) {
            return;
        }
        if (events.size() >= MAX_EVENTS) {
            events.remove(0);
        }
        events.add(event);
        Log.i(TAG, event.toString());
    }

    public void report(JSONObject event) {
        track(event);
    }

    /** A copy of the kept events. */
    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }
}
