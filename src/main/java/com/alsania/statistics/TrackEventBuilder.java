/*
 * Collects top-level fields in one JSONObject and free parameters in a second, and joins them only
 * when build runs. Every setter returns the builder so calls chain, and the many aliases all
 * funnel into set or put. Use a new builder for each event: build hands back the builder's own
 * object, so later calls still change an event already built.
 */
package com.alsania.statistics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one tracking event: category, page, section, element, action and free parameters.
 * module/page/business/element/target/action/param name the same fields in the other wording.
 */
public class TrackEventBuilder {

    private final JSONObject event = new JSONObject();
    private final JSONObject params = new JSONObject();

    public static TrackEventBuilder create() {
        return new TrackEventBuilder();
    }

    public static TrackEventBuilder newBuilder() {
        return create();
    }

    /**
     * Put errors, such as a NaN or infinite number, are printed and swallowed so a chain never
     * throws.
     */
    private TrackEventBuilder set(String key, Object value) {
        try {
            event.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public TrackEventBuilder setCategory(String category) {
        return set("category", category);
    }

    public TrackEventBuilder setPage(String page) {
        return set("page", page);
    }

    public TrackEventBuilder setSection(String section) {
        return set("section", section);
    }

    public TrackEventBuilder setElement(String element) {
        return set("element", element);
    }

    public TrackEventBuilder setAction(EventAction action) {
        // A null action stores null, which makes JSONObject drop the "action" key instead of
        // writing a value.
        return set("action", action == null ? null : action.name());
    }

    public TrackEventBuilder put(String key, Object value) {
        try {
            // Parameters go to the separate params object, not the event, until build nests them.
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public TrackEventBuilder putParam(String key, Object value) {
        return put(key, value);
    }

    public TrackEventBuilder addParam(String key, Object value) {
        return put(key, value);
    }

    public TrackEventBuilder param(String key, Object value) {
        return put(key, value);
    }

    public TrackEventBuilder setModule(String module) {
        return setCategory(module);
    }

    public TrackEventBuilder module(String module) {
        return setCategory(module);
    }

    public TrackEventBuilder page(String page) {
        return setPage(page);
    }

    public TrackEventBuilder business(String business) {
        return setSection(business);
    }

    public TrackEventBuilder element(String element) {
        return setElement(element);
    }

    public TrackEventBuilder target(String target) {
        return setElement(target);
    }

    public TrackEventBuilder action(EventAction action) {
        return setAction(action);
    }

    /** The event as JSON, with its parameters under "params" and the time under "time" (ms). */
    public JSONObject build() {
        set("params", params);
        // Calling build again rewrites "time" with the current clock and returns the same object,
        // so an event with {"page":"home"} built twice keeps one page and the later time.
        return set("time", System.currentTimeMillis()).event;
    }
}
