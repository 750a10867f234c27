/*
 * Immutable message that pairs a type string with an untyped payload; the receiver chooses by type
 * and casts data itself.
 */
package com.alsania.domain.event;

/**
 * Tells the army page to change its title bar: a type name and its data.
 */
public class ArmyEvent {

    private final String type;
    private final Object data;

    public ArmyEvent(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
