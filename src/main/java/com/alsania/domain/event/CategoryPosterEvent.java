/*
 * Immutable event pairing an action name with an untyped value. Both are fixed at construction, so
 * one instance can go to several subscribers.
 */
package com.alsania.domain.event;

/**
 * Tells the category page what to do with its poster header: an action name and its value.
 */
public class CategoryPosterEvent {

    private final String action;
    private final Object value;

    public CategoryPosterEvent(String action, Object value) {
        this.action = action;
        this.value = value;
    }

    public String getAction() {
        return action;
    }

    public Object getValue() {
        return value;
    }
}
