/*
 * Carries one refresh type fixed at construction; REFRESH_CARD_DATA is the only kind defined.
 */
package com.alsania.show.event;

/**
 * Posted on the EventBus to tell the card page what to refresh.
 */
public class CardEvent {
    public enum CardRefreshType {
        REFRESH_CARD_DATA
    }

    public final CardRefreshType type;

    public CardEvent(CardRefreshType type) {
        this.type = type;
    }
}
