/*
 * A single shared tracker is created eagerly with the class, so getInstance never returns null;
 * both track and report end in one info log line.
 */
package com.alsania.statistics;

import android.util.Log;

import org.json.JSONObject;

/**
 * Records tracking events in the log. No collection server is part of this build.
 */
public class EventTracker {

    private static final String TAG = "EventTracker";
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void track(JSONObject event) {
        // A null event is dropped silently.
        if (event != null) {
            Log.i(TAG, event.toString());
        }
    }

    public void report(JSONObject event) {
        track(event);
    }
}
