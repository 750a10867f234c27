/*
 * Hands ViewPager the same few views again and again, using each page's position as its key
 * object. instantiateItem moves the view for a position into the container and records that
 * position in pages. isViewFromObject and destroyItem compare against that record, so destroying a
 * page whose view has moved on leaves the view in place.
 */
package com.alsania.view.scrollviewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages that repeat without end: page n shows view n % size. A single view is one plain page.
 * Looping needs enough views that the pages alive at once (current and its neighbours) are
 * distinct views, which is why HallTuTuHeader doubles two or three posters.
 */
public class LoopPagerAdapter extends PagerAdapter {
    private List<View> views;
    /**
     * The page each view shows now. Pages are keyed by their position, so a page that ViewPager
     * still keeps after its view went to a newer page (as after a long jump) matches no view.
     */
    private final Map<View, Integer> pages = new HashMap<>();

    public LoopPagerAdapter(List<View> views) {
        this.views = views;
    }

    /** Number of distinct pages. */
    @Override
    public int getCount() {
        return views.size() > 1 ? Integer.MAX_VALUE : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object.equals(pages.get(view));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position % views.size());
        // addView refuses a view that still has a parent, as happens when ViewPager has not yet
        // destroyed the page the view showed before.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        pages.put(view, position);
        return position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = views.get(position % views.size());
        // The view may already show a newer page, and removing it then would blank that page.
        if (object.equals(pages.get(view))) {
            container.removeView(view);
            pages.remove(view);
        }
    }
}
