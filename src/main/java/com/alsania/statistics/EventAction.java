/*
 * TrackEventBuilder.setAction writes the constant's name() under "action".
 */
package com.alsania.statistics;

/**
 * What the user did: tapped, saw a page, pulled a list down to refresh or up to load more.
 */
public enum EventAction {
    Click, View, FlipDown, FlipUp
}
