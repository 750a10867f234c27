/*
 * Overrides both startScroll forms so that the duration set through setScrollDuration replaces the
 * one the caller passes. ScrolllViewPager installs it in place of ViewPager's scroller.
 */
package com.alsania.view.scrollviewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller for ScrolllViewPager: every page change takes the set duration instead of the one
 * ViewPager computes.
 */
public class PagerScroller extends Scroller {
    /** Milliseconds; 0 keeps ViewPager's own duration. */
    private int scrollDuration;

    public PagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration > 0 ? scrollDuration : duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Routes through the five-argument form so the set duration applies to this call as well.
        startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
