/*
 * Holds no fields, so every instance looks the same to a subscriber.
 */
package com.alsania.domain.event;

/**
 * Posted to the room lists; type 2 means the live list tab was shown again. No list subscribes to
 * it yet, so nothing reads the type.
 */
public class RoomListEvent {

    public RoomListEvent(int type) {
    }
}
