package com.alsania.domain.event;

/**
 * Posted to the room lists; type 2 means the live list tab was shown again.
 */
public class RoomListEvent {

    private final int type;

    public RoomListEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
