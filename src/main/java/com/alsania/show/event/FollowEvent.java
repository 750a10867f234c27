/*
 * Marker event whose constructor takes the type, uid and relation but keeps none of them, so the
 * posted object has no fields.
 */
package com.alsania.show.event;

/**
 * Posted on the EventBus when the follow relation with a user has changed, with the user's uid and
 * the new relation (0 none, 1 followed by uid, 2 following uid, 3 mutual). No screen subscribes to
 * it yet, so nothing reads them.
 */
public class FollowEvent {
    public enum FollowEventType {
        UPDATE_FOLLOW_STATUS
    }

    public FollowEvent(FollowEventType type, int uid, int relation) {
    }
}
