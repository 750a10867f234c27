/*
 * Immutable event whose public final fields give the requested action and, for a poster, the page
 * URL. The one-argument constructor leaves url null.
 */
package com.alsania.domain.event;

/**
 * Posted on EventBus when a page in a web view asks the app to pull up a poster or the gift panel.
 */
public class WebViewEvent {

    public enum Type {
        PULL_UP_POSTER, PULL_UP_GIFT
    }

    public final Type type;
    /** The page to show for PULL_UP_POSTER; null for PULL_UP_GIFT. */
    public final String url;

    public WebViewEvent(Type type) {
        this(type, null);
    }

    public WebViewEvent(Type type, String url) {
        this.type = type;
        this.url = url;
    }
}
