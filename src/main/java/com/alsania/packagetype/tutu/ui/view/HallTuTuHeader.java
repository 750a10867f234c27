/*
 * A header with a looping ViewPager of poster cards, built from a JSON array, plus a row of
 * indicator dots. setData is the entry point: it returns early when the array's JSON text equals
 * the previous one. Otherwise it clears the pager, dots and cards, sizes the root for empty or
 * non-empty data, inflates one card per poster, then attaches a loop adapter, dots and a
 * page-change handler and starts auto-scrolling. Clicking a card reads the poster JSON stored as
 * that card's tag and routes its "action" through IntentRouter, adding the extra context map when
 * that map is non-empty.
 */
package com.alsania.packagetype.tutu.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.alsania.image.ImageLoader2;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.IntentRouter;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.scrollviewpager.LoopPagerAdapter;
import com.alsania.view.scrollviewpager.PagerScroller;
import com.alsania.view.scrollviewpager.ScrolllViewPager;
import com.tutu.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用大厅头部
 */
public class HallTuTuHeader extends RelativeLayout implements View.OnClickListener {
    private ScrolllViewPager viewPager;
    private LinearLayout dotsContainer;
    private View rootView;

    /**
     * Inflated cards in page order, handed directly to LoopPagerAdapter; filled twice when there
     * are two or three posters.
     */
    private ArrayList<View> posterViews = new ArrayList<>();
    /**
     * Last array passed to setData, kept only to detect a repeat call by comparing JSON text.
     */
    private JSONArray posters;
    private int maxWidth;
    private int bannerHeight;
    private HashMap<String, String> extraContext;

    public HallTuTuHeader(Context context) {
        this(context, null);
    }

    public HallTuTuHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HallTuTuHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.tutu_hall_header, this);
        viewPager = (ScrolllViewPager) findViewById(R.id.viewpager);
        viewPager.setChangePagerSpeed(500);
        viewPager.setLoopSpeed(5000);
        viewPager.setViewPagerScroller(new PagerScroller(context, new DecelerateInterpolator()));
        dotsContainer = (LinearLayout) findViewById(R.id.ll_dots);
        rootView = findViewById(R.id.rl_root_view);

        maxWidth = StatusBarUtils.getScreenWidth() - DensityUtils.dp2px(20f);
        maxWidth = Math.max(0, maxWidth);
        // Banner height is the screen width scaled by 336/750; e.g. a 1080 px screen gives
        // 362880/750 = 483 px after integer division.
        bannerHeight = Utils.getScreenWidth()*336/750;
    }

    /**
     * Marks the dot at index as selected and every other dot as normal; an out-of-range index
     * leaves all dots normal.
     */
    private void updateDots(int index) {
        ImageView img;
        for (int i = 0; i < dotsContainer.getChildCount(); i++) {
            img = (ImageView) dotsContainer.getChildAt(i);
            if (i == index) {
                img.setImageResource(R.drawable.home_poster_select);
            } else {
                img.setImageResource(R.drawable.home_poster_normal);
            }
        }
    }

    private void resetPosters(JSONArray ads) {
        // The adapter is dropped before posterViews is cleared, because the previous adapter was
        // built over that same list.
        viewPager.setAdapter(null);
        viewPager.removeAllViews();
        dotsContainer.removeAllViews();
        posterViews.clear();

        // Non-empty data gives the root a fixed 63.5dp height and shows the dots; null or empty
        // data collapses the root to zero and hides them.
        if (ads != null && ads.length() > 0) {
            rootView.getLayoutParams().height = DensityUtils.dp2px(63.5f);
            dotsContainer.setVisibility(VISIBLE);
        } else {
            rootView.getLayoutParams().height = 0;
            dotsContainer.setVisibility(GONE);
        }
    }

    /**
     * Adds one dot per real poster and selects the first dot. When the cards were doubled, isHalf
     * halves the count, e.g. 3 posters make 6 cards and 3 dots. loadPosters calls this only after
     * confirming there is at least one card, so child 0 exists.
     */
    private void addDots(boolean isHalf) {
        ImageView dotImg;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(getContext(), 4f));
        lp.rightMargin = DensityUtils.dp2px(getContext(), 3f);
        lp.leftMargin = DensityUtils.dp2px(getContext(), 3f);
        int count = isHalf ? posterViews.size() / 2 : posterViews.size();
        for (int i = 0; i < count; i++) {
            dotImg = new ImageView(getContext());
            dotImg.setImageResource(R.drawable.home_poster_normal);
            dotImg.setLayoutParams(lp);
            dotsContainer.addView(dotImg);
        }
        ImageView img = (ImageView) dotsContainer.getChildAt(0);
        img.setImageResource(R.drawable.home_poster_select);
    }

    private void loadPosters(JSONArray posters) {
        createPosterViews(posters);

        boolean isHalf = false;
        // Two or three posters are inflated a second time, giving 4 or 6 cards; addDots halves the
        // dot count back to the number of posters.
        if (posterViews.size() == 2 || posterViews.size() == 3) {
            isHalf = true;
            createPosterViews(posters);
        }

        // Reached when ads is null or empty, because createPosterViews then adds nothing; this
        // repeats the collapse done in resetPosters.
        if (posterViews.size() == 0) {
            rootView.getLayoutParams().height = 0;
            dotsContainer.setVisibility(GONE);
            return;
        }

        LoopPagerAdapter adapter = new LoopPagerAdapter(posterViews);
        viewPager.setAdapter(adapter);
        // Starts on a large multiple of the card count, so the position modulo the count is 0 and
        // the pager shows the first card; e.g. 4 cards start at item 2000.
        viewPager.setCurrentItem(posterViews.size() * 500, true);
        addDots(isHalf);
    }

    private void startLoop() {
        // Each setData call installs a new handler, which replaces the previous one.
        viewPager.setOnPageChangeListener(new PageChangeHandler());
        viewPager.startLoop();
    }

    /**
     * 为每个海报创建视图
     */
    private void createPosterViews(JSONArray ads) {
        JSONObject poster;
        ImageView banner;
        ImageView icon;
        // Each card is tagged with its poster JSON, which onClick reads back. The card's
        // background and icon load "backImage" and "newImage" with 4dp rounded corners, and the
        // same placeholder drawable is used for both fallback arguments.
        if (ads == null) return;

        View leftIc;

        for (int i = 0; i < ads.length(); i++) {
            poster = ads.optJSONObject(i);
            View poterRoot = View.inflate(getContext(), R.layout.tutu_area_board_poster, null);

            banner = (ImageView) poterRoot.findViewById(R.id.iv_poster_bg);
            icon = (ImageView) poterRoot.findViewById(R.id.iv_poster_icon);
            leftIc = poterRoot.findViewById(R.id.iv_avatar);
            leftIc.setVisibility(GONE);

            ImageLoader2.displayRoundedImage(getContext(), poster.optString("backImage"), R.drawable.viewpager_image, R.drawable.viewpager_image,
                    DensityUtils.dp2px(4f), banner);
            ImageLoader2.displayRoundedImage(getContext(), poster.optString("newImage"), R.drawable.viewpager_image, R.drawable.viewpager_image,
                    DensityUtils.dp2px(4f), icon);
            poterRoot.setOnClickListener(this);
            poterRoot.setTag(poster);
            posterViews.add(poterRoot);
        }
    }


    public void pauseLoop() {
        viewPager.pauseLoop();
    }

    public void setData(JSONArray ads, HashMap<String, String> extraContext) {
        // If the JSON text matches, the pager keeps its position and loop, and the new
        // extraContext is also ignored; a null array always rebuilds.
        if (this.posters != null && ads != null && this.posters.toString().equals(ads.toString())) {
            return;
        }
        this.posters = ads;
        this.extraContext = extraContext;
        resetPosters(ads);
        loadPosters(ads);
        startLoop();
    }

    public void resumeLoop() {
        viewPager.resumeLoop();
    }

    @Override
    public void onClick(View v) {
        if (Utils.isFastClick()) return;

        int id = v.getId();
        // Only views whose id is rl_poster_root are handled, so the inflated card layout's root
        // must carry that id.
        if (id == R.id.rl_poster_root) {
            JSONObject poster = (JSONObject) v.getTag();
            Intent i = null;
            // If building the intent throws, the trace is printed and i stays null, so nothing is
            // started.
            try {
                i = IntentRouter.buildIntent(poster.optString("action"), getContext(), true);
                if (extraContext != null && extraContext.size() > 0) {
                    i.putExtra("contextMap", extraContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (i != null) {
                IntentRouter.startIntent(getContext(), i);
            }
        }
    }

    private class PageChangeHandler implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // This guard avoids a modulo by zero when there are no dots. Position maps to a dot by
            // modulo; with 6 doubled cards and 3 dots, position 2005 selects dot 1, and card 5 is
            // the second copy of poster 1.
            if (dotsContainer.getChildCount() == 0) return;
            if (dotsContainer.getChildAt(position % dotsContainer.getChildCount()) != null) {
                updateDots(position % dotsContainer.getChildCount());
            }
        }
    }
}
