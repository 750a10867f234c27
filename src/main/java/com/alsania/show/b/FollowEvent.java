package com.alsania.show.b;

/**
 * Posted on the EventBus when the follow relation with a user has changed.
 */
public class FollowEvent {
    public enum FollowEventType {
        UPDATE_FOLLOW_STATUS
    }

    public final FollowEventType type;
    public final int uid;
    /** The new relation: 0 none, 1 followed by uid, 2 following uid, 3 mutual. */
    public final int relation;

    public FollowEvent(FollowEventType type, int uid, int relation) {
        this.type = type;
        this.uid = uid;
        this.relation = relation;
    }
}
