/*
 * Keeps one horizontal row of title TextViews inside a scroll view, in step with a ViewPager
 * through its page callbacks. onPageScrolled stores the page and the fraction that onDraw uses to
 * slide the indicator between two titles, and scrolls the row to keep that point centred.
 * onPageSelected restyles the titles, and going idle snaps the row to the current title.
 * setViewPager builds every title; the style setters restyle the titles already built.
 */
package com.alsania.view.hall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alsania.domain.FragmentCache;

import java.util.List;

/**
 * Scrollable strip of tag titles bound to a ViewPager: tapping a title turns to its page, and the
 * selected title is larger, coloured and underlined, and kept centred as the pager moves.
 */
public class PagerSlidTab extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout tabsContainer;
    /**
     * Drawn in selectedTextColor, so the underline matches the selected title.
     */
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private ViewPager pager;

    /**
     * Used both as each title's side padding and as the inset of the indicator from the title's
     * edges, so the underline spans about the width of the text.
     */
    private int textPadding;
    private int textColor = Color.GRAY;
    private int selectedTextColor = Color.BLACK;
    /** Sizes in sp. */
    private float textSize = 15;
    private float selectedTextSize = 15;

    /** Page the indicator is drawn under, and how far it has moved to the next one. */
    private int scrollPosition;
    private float scrollOffset;

    public PagerSlidTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // HorizontalScrollView skips onDraw by default, and the indicator needs it.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (2 * density);
        textPadding = (int) (10 * density);
    }

    /** Left and right padding of each title, in pixels. */
    public void setDefaultTextPadding(int padding) {
        // Titles already built keep their padding, because only setViewPager applies it to new
        // ones; the indicator inset changes on the next draw.
        this.textPadding = padding;
    }

    public void setTextColor(int color) {
        this.textColor = color;
        updateTabStyles();
    }

    /** Colour and size (sp) of the selected title. */
    public void setSelectedTextColor(int color, int textSizeSp) {
        this.selectedTextColor = color;
        this.selectedTextSize = textSizeSp;
        updateTabStyles();
    }

    /** Rebuilds the titles from tags and follows pager; may be called again with new tags. */
    public void setViewPager(final ViewPager pager, List<FragmentCache> tags) {
        if (this.pager != null) {
            // Detaching from the earlier pager stops it from moving this strip.
            this.pager.removeOnPageChangeListener(this);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        tabsContainer.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(tags.get(i).getTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(textPadding, 0, textPadding, 0);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pager's own callbacks then restyle the titles and move the indicator.
                    pager.setCurrentItem(index);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Starts the indicator under the pager's current page with no scroll fraction.
        scrollPosition = pager.getCurrentItem();
        scrollOffset = 0;
        updateTabStyles();
        invalidate();
    }

    private void updateTabStyles() {
        // Before a pager is set, the first title counts as selected.
        int selected = pager == null ? 0 : pager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean isSelected = i == selected;
            tab.setTextColor(isSelected ? selectedTextColor : textColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, isSelected ? selectedTextSize : textSize);
            tab.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /** Scrolls so the title at position (moved on by offset toward the next) sits in the middle. */
    private void scrollToTab(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // A title at left 300 with width 100 and an offset of 0.5 gives x 350; in a 400px strip
        // that scrolls to 350 - 150 = 200. HorizontalScrollView clamps values outside its scroll
        // range.
        int x = tab.getLeft() + (int) (offset * tab.getWidth());
        scrollTo(x - (getWidth() - tab.getWidth()) / 2, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(scrollPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(scrollPosition + 1);
        if (scrollOffset > 0 && next != null) {
            // Going from a title at 0..100 to a next title at 100..220 with an offset of 0.5, the
            // bar spans 50..160 before the padding inset.
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        indicatorPaint.setColor(selectedTextColor);
        canvas.drawRect(left + textPadding, getHeight() - indicatorHeight, right - textPadding, getHeight(), indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the left one of the two pages being shown, and positionOffset runs from 0
        // toward 1 as the next one comes in.
        scrollPosition = position;
        scrollOffset = positionOffset;
        scrollToTab(position, positionOffset);
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        updateTabStyles();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
            // Drops any fractional offset left from the last scroll callback, so the settled title
            // is centred.
            scrollToTab(pager.getCurrentItem(), 0);
        }
    }
}
