/*
 * Drives auto-paging with one Runnable posted on a main-thread Handler: each run turns one page on
 * and reposts itself while canLoop holds. startLoop arms the looping flag, while pauseLoop and
 * resumeLoop only remove or restart the pending post. A touch pauses the loop when it goes down
 * and restarts it when it lifts. The page change speed goes to a PagerScroller that is set into
 * ViewPager by reflection.
 */
package com.alsania.view.scrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager that turns to the next page every loop interval once startLoop is called. The loop
 * stops while the pager is touched or paused, and runs only with more than one page.
 */
public class ScrolllViewPager extends ViewPager {
    private final Handler loopHandler = new Handler(Looper.getMainLooper());
    private int loopSpeed = 5000;
    private int changePagerSpeed;
    private PagerScroller scroller;
    /** Set by startLoop; pauseLoop and resumeLoop keep it. */
    private boolean looping;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (canLoop()) {
                // Each run reposts itself, so a single post keeps the chain going until canLoop
                // turns false or pauseLoop removes it.
                setCurrentItem(getCurrentItem() + 1, true);
                loopHandler.postDelayed(this, loopSpeed);
            }
        }
    };

    public ScrolllViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Milliseconds one page change takes. */
    public void setChangePagerSpeed(int changePagerSpeed) {
        // Kept so that a scroller installed later gets it too; either call order works.
        this.changePagerSpeed = changePagerSpeed;
        if (scroller != null) {
            scroller.setScrollDuration(changePagerSpeed);
        }
    }

    /** Milliseconds between automatic page changes. */
    public void setLoopSpeed(int loopSpeed) {
        this.loopSpeed = loopSpeed;
    }

    /**
     * Puts the scroller in place of ViewPager's own (its private mScroller field), so page
     * changes use the scroller's interpolator and the change speed.
     */
    public void setViewPagerScroller(PagerScroller scroller) {
        this.scroller = scroller;
        // Applies any speed set earlier.
        scroller.setScrollDuration(changePagerSpeed);
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startLoop() {
        looping = true;
        // resumeLoop does nothing until looping is set here, and it starts the countdown in full.
        resumeLoop();
    }

    public void pauseLoop() {
        loopHandler.removeCallbacks(nextPage);
    }

    public void resumeLoop() {
        // Removing first keeps a single pending post, so repeated resumes never run two chains at
        // once.
        loopHandler.removeCallbacks(nextPage);
        if (canLoop()) {
            loopHandler.postDelayed(nextPage, loopSpeed);
        }
    }

    private boolean canLoop() {
        PagerAdapter adapter = getAdapter();
        // With LoopPagerAdapter, any list of two or more views qualifies.
        return looping && adapter != null && adapter.getCount() > 1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pauseLoop();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The full loopSpeed starts again after the finger lifts, so a page does not turn
                // right after a swipe.
                resumeLoop();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
