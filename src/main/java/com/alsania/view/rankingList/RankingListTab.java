/*
 * Fills a centred row with one 16sp title per rank type and follows the pager through a
 * page-selected listener. select recolours the titles, scrolls the row to centre the chosen one
 * and records its index. dispatchDraw then draws a fixed bar under that title, which jumps on
 * selection rather than sliding with the page scroll.
 */
package com.alsania.view.rankingList;

import android.content.Context;
import android.graphics.Canvas;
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

import com.alsania.domain.RankType;
import com.alsania.utils.DensityUtils;
import com.tutu.ui.R;

import java.util.ArrayList;

/**
 * Top tab strip of the ranking screen: one title per rank type, the selected one in bold white
 * with a bar under it. Tapping a title turns the pager to that page.
 */
public class RankingListTab extends HorizontalScrollView {

    private static final int NORMAL_COLOR = 0xb3ffffff;
    private static final int SELECTED_COLOR = 0xffffffff;

    private final LinearLayout container;
    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    /**
     * Index of the title under the bar. It can be beyond the last title, and dispatchDraw and
     * select both check for that.
     */
    private int selectedIndex = 0;

    public RankingListTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setBackgroundResource(R.color.tutu_rank_statusbar_color);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        // Matching the parent with centred gravity keeps a short list of titles in the middle of
        // the strip.
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(SELECTED_COLOR);
        indicatorPaint.setAntiAlias(true);
    }

    public void bindPager(ViewPager viewPager, ArrayList<RankType> rankTypes) {
        pager = viewPager;
        container.removeAllViews();
        int titlePad = DensityUtils.dp2px(getContext(), 14);
        for (int i = 0; i < rankTypes.size(); i++) {
            TextView title = new TextView(getContext());
            title.setText(rankTypes.get(i).getName());
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setPadding(titlePad, 0, titlePad, 0);
            final int index = i;
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pager's onPageSelected then calls select, so the titles follow both taps
                    // and swipes.
                    pager.setCurrentItem(index);
                }
            });
            container.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the pager's current page at once, since onPageSelected fires only on later
        // changes.
        select(viewPager.getCurrentItem());
    }

    private void select(int index) {
        selectedIndex = index;
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView title = (TextView) container.getChildAt(i);
            boolean selected = i == index;
            title.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            title.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        // A position with no title still recolours every title as unselected, but skips the
        // scroll.
        if (index < container.getChildCount()) {
            View title = container.getChildAt(index);
            // Centres the title: one at left 300 with width 100 in a 400px strip scrolls to 150.
            smoothScrollTo(title.getLeft() - (getWidth() - title.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the bar sits on top of them; dispatchDraw runs even though
        // onDraw is not enabled on this scroll view.
        super.dispatchDraw(canvas);
        if (selectedIndex >= container.getChildCount()) {
            return;
        }
        // A short bar centred under the selected title.
        View title = container.getChildAt(selectedIndex);
        // A title at left 200 with width 80 gives a centre of 240. The bar is 16dp wide and 2dp
        // tall, with its bottom 4dp above the strip's bottom.
        float center = container.getLeft() + title.getLeft() + title.getWidth() / 2f;
        float halfWidth = DensityUtils.dp2px(getContext(), 8);
        float bottom = getHeight() - DensityUtils.dp2px(getContext(), 4);
        canvas.drawRect(center - halfWidth, bottom - DensityUtils.dp2px(getContext(), 2), center + halfWidth, bottom, indicatorPaint);
    }
}
