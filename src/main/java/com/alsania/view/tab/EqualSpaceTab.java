/*
 * Splits its width evenly among weight-1 title views built from an EqualSpaceTabBuilder, whose
 * colours are resource ids resolved when they are applied. selectTab recolours the titles and
 * fixes the indicator on one slot. When the strip is bound to a pager, onPageScrolled keeps
 * selectedIndex and scrollOffset moving so dispatchDraw slides the indicator, and onPageSelected
 * settles the colours. Without a pager, tapping a title selects it directly.
 */
package com.alsania.view.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of equally wide titles with a short indicator under the selected one; bound to a pager,
 * the indicator follows the page scroll and a tapped title turns the pager.
 */
public class EqualSpaceTab extends LinearLayout {

    private EqualSpaceTabBuilder config = new EqualSpaceTabBuilder();
    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    /**
     * Shared by colouring and drawing. During a scroll it holds the left page of the pair, so the
     * text colour lags until onPageSelected.
     */
    private int selectedIndex = 0;
    /**
     * Fraction of the way toward the next slot; selectTab resets it to 0.
     */
    private float scrollOffset = 0;

    public EqualSpaceTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorPaint.setAntiAlias(true);
    }

    public void setConfig(EqualSpaceTabBuilder builder) {
        // Replaces the titles entirely, and the current selectedIndex is applied again to the new
        // set.
        config = builder;
        indicatorPaint.setColor(getResources().getColor(config.indicatorColor));
        removeAllViews();
        for (int i = 0; i < config.titles.length; i++) {
            TextView title = new TextView(getContext());
            title.setText(config.titles[i]);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.textSize);
            final int index = i;
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager != null) {
                        // The pager's onPageSelected does the selecting, so a tap and a swipe take
                        // the same path.
                        pager.setCurrentItem(index);
                    } else {
                        selectTab(index);
                    }
                }
            });
            // Zero width with weight 1 gives every title exactly an equal share, whatever its
            // text.
            addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(selectedIndex);
    }

    public void selectTab(int index) {
        selectedIndex = index;
        scrollOffset = 0;
        int normal = getResources().getColor(config.normalColor);
        int selected = getResources().getColor(config.selectedColor);
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == index ? selected : normal);
        }
        invalidate();
    }

    public void setUpWithViewPager(ViewPager viewPager) {
        pager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                selectedIndex = position;
                scrollOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Aligns with the pager's current page right away; later changes come through the
        // listener.
        selectTab(viewPager.getCurrentItem());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // With a width of 900px and three titles, each slot is 300px; index 0 at offset 0.5 puts
        // the centre at 300, halfway between the centres at 150 and 450.
        float tabWidth = getWidth() / (float) getChildCount();
        float center = tabWidth * (selectedIndex + scrollOffset + 0.5f);
        // The default 9dp at density 3 gives a 27px bar. It is 3dp tall, with its bottom 4dp above
        // the strip's bottom and 1.5dp corners.
        float half = config.indicatorWidth * density / 2;
        float bottom = getHeight() - 4 * density;
        canvas.drawRoundRect(center - half, bottom - 3 * density, center + half, bottom,
                1.5f * density, 1.5f * density, indicatorPaint);
    }

    /**
     * Titles, indicator width (dp), text size (sp) and colour resource ids of the strip.
     */
    public static class EqualSpaceTabBuilder {
        /**
         * Empty by default, so until setTitles is called the strip has no titles and dispatchDraw
         * draws nothing.
         */
        private String[] titles = new String[0];
        private int indicatorWidth = 9;
        private int textSize = 15;
        private int normalColor = android.R.color.darker_gray;
        private int selectedColor = android.R.color.white;
        private int indicatorColor = android.R.color.white;

        public EqualSpaceTabBuilder setTitles(String[] titles) {
            this.titles = titles;
            return this;
        }

        public EqualSpaceTabBuilder setIndicatorWidth(int indicatorWidth) {
            this.indicatorWidth = indicatorWidth;
            return this;
        }

        public EqualSpaceTabBuilder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public EqualSpaceTabBuilder setNormalColor(int normalColor) {
            this.normalColor = normalColor;
            return this;
        }

        public EqualSpaceTabBuilder setSelectedColor(int selectedColor) {
            this.selectedColor = selectedColor;
            return this;
        }

        public EqualSpaceTabBuilder setIndicatorColor(int indicatorColor) {
            this.indicatorColor = indicatorColor;
            return this;
        }
    }
}
