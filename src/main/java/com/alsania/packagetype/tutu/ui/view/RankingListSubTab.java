/*
 * A tab strip for a ViewPager: one equal-width TextView per page title, plus an indicator one tab
 * wide that slides along as the pager scrolls. The indicator redraws the current and next titles
 * at x positions relative to itself. setUpPager must be given a pager that already has an adapter;
 * it registers the scroll listener, reads the page count and builds the tabs. The first onLayout
 * after that sizes the indicator to width / tabCount and sets its first labels; until then
 * tabWidth is 0, so scroll updates leave the indicator at the left edge.
 */
package com.alsania.packagetype.tutu.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsania.utils.DensityUtils;
import com.tutu.ui.R;

import java.util.ArrayList;
import java.util.List;

public class RankingListSubTab extends RelativeLayout {
    ViewPager pager;
    PagerScrollListener pageListener;
    int selectedIndex = 0;
    int tabWidth = 0;
    private RankingListCategoryTabIndicator indicator;
    private LinearLayout tabContainer;

    private int tabCount;
    private List<String> titles;
    /**
     * Pixel widths of the titles, measured with a 14dp paint that matches the tab text size and
     * indexed like titles; they are used to centre each label inside a tab width.
     */
    private ArrayList<Integer> titleWidths = new ArrayList<>();
    /**
     * Lets the indicator be sized only once; later layouts keep the first width even if this view
     * is resized.
     */
    private boolean indicatorSized;

    public RankingListSubTab(Context context) {
        this(context, null);
    }

    public RankingListSubTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RankingListSubTab(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        LayoutInflater.from(context).inflate(R.layout.tutu_anchor_selector_tab, this);
        pageListener = new PagerScrollListener();

        indicator = (RankingListCategoryTabIndicator) findViewById(R.id.v_foreground);
        tabContainer = (LinearLayout) findViewById(R.id.ll_tab_container);

    }


    /**
     * 添加子标题
     */
    private void addTabs(ViewPager pager) {
        TextView tabTitle;
        ViewGroup.LayoutParams lp;

        Paint p = new Paint();
        p.setTextSize(DensityUtils.dp2px(14f));
        for (int i = 0; i < tabCount; i++) {
            // Every page needs a non-null title, because toString is called on it.
            titles.add(pager.getAdapter().getPageTitle(i).toString());
            titleWidths.add((int) p.measureText(titles.get(i)));
            tabTitle = new TextView(getContext());
            tabTitle.setText(pager.getAdapter().getPageTitle(i).toString());
            // A weight of 1 for each tab splits the container width equally, which matches the
            // tabWidth computed in onLayout.
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            tabTitle.setLayoutParams(lp);
            tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            tabTitle.setTextColor(0xffffffff);
            tabTitle.setTag(i);
            tabTitle.setGravity(Gravity.CENTER);
            tabContainer.addView(tabTitle);

            tabTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the tab index. Tapping a tab smooth-scrolls the pager, and the
                    // pager's scroll callbacks then move the indicator.
                    int tag = (int) v.getTag();
                    selectedIndex = tag;
                    RankingListSubTab.this.pager.setCurrentItem(tag, true);
                }
            });
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // With no tabs there is nothing to size, and the check also prevents the division by
        // tabCount.
        if (tabCount == 0) return;
        if (!indicatorSized) {
            int w = getMeasuredWidth();
            float fw = 1f * w;
            RelativeLayout.LayoutParams lpIndicator = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            tabWidth = (int) (fw / tabCount);
            lpIndicator.width = tabWidth;
            indicator.setLayoutParams(lpIndicator);

            indicatorSized = true;
            // The first title is centred in the indicator and the second starts at tabWidth, just
            // past its right edge, so at least two titles are needed. For example, width 720 and 3
            // tabs give a tabWidth of 240; a 56 px title gives x = 92.
            indicator.setLabels(titles.get(0), titles.get(1), (tabWidth - titleWidths.get(0)) / 2, tabWidth);
        }
    }

    public void setUpPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);

        PagerAdapter adapter = pager.getAdapter();

        // tabCount is read once here, so later changes to the adapter add no tabs.
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        titles = new ArrayList<>();

        tabCount = adapter.getCount();

        addTabs(pager);
    }

    class PagerScrollListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The indicator's left margin follows the scroll fraction; e.g. tabWidth 240, position
            // 1 and offset 0.5 give 360.
            float to = tabWidth * (position + positionOffset);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            lp.leftMargin = (int) to;
            indicator.setLayoutParams(lp);

            String left = titles.get(position);
            // Each label's x is the tab's left edge minus the indicator's left, plus the centring
            // gap. Continuing the example with 56 px titles: left = 240 - 360 + 92 = -28, which is
            // partly clipped, and right = 480 - 360 + 92 = 212.
            int leftPosx = (int) (tabWidth * position - to + (tabWidth - titleWidths.get(position)) / 2);
            String right = "";
            int rightPosx = 0;
            // On the last page there is no next title, so the right label is empty and drawn at 0.
            if (position < tabCount - 1) {
                right = titles.get(position + 1);
                rightPosx = (int) (tabWidth * (position + 1) - to + (tabWidth - titleWidths.get(position + 1)) / 2);
            }
            indicator.setLabels(left, right, leftPosx, rightPosx);
        }

        @Override
        public void onPageSelected(int position) {
            selectedIndex = position;
        }

    }


}
