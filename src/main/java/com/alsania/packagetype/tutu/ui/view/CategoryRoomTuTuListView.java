/*
 * A ListView that puts a poster carousel header above its rows and asks a listener for more rows
 * when scrolling reaches the end. setupList must run before any other public method, because it
 * creates the header that pauseHeader, resumeHeader and setHeaderData call into. An inner scroll
 * listener pauses the header's loop once the first visible position leaves 0, and resumes it on
 * return to the top. It also records the scroll state, so that load-more fires only while the list
 * is being scrolled or flung.
 */
package com.alsania.packagetype.tutu.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alsania.packagetype.tutu.ui.adapter.RoomThemeAdapter;

import java.util.HashMap;

import org.json.JSONArray;

public class CategoryRoomTuTuListView extends ListView {
    private HallTuTuHeader header;
    /**
     * Latest state from onScrollStateChanged; onScroll reads it to ignore end-of-list checks while
     * the list is idle.
     */
    private int scrollState;
    /**
     * True while scrolling has paused the header loop, so pause and resume are each sent once per
     * transition rather than on every scroll event.
     */
    private boolean loopPaused = false;
    private OnLoadMoreListener loadMoreListener;

    public CategoryRoomTuTuListView(Context context) {
        this(context, null);
    }

    public CategoryRoomTuTuListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryRoomTuTuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(new ScrollListener());
        this.setLongClickable(true);
    }

    /**
     * 暂停头部海报轮播
     */
    public void pauseHeader() {
        header.pauseLoop();
    }


    /**
     * 添加头部、底部并设置适配器
     */
    public void setupList(View foot, RoomThemeAdapter adapter, OnLoadMoreListener load) {
        header = new HallTuTuHeader(getContext());
        this.loadMoreListener = load;
        addHeaderView(header);
        addFooterView(foot);
        setAdapter(adapter);
    }


    /**
     * 设置图tu区域数据
     */
    public void setHeaderData(JSONArray ads, HashMap<String, String> extra) {
        header.setData(ads, extra);
        // Requires the parent's own layout params to be RelativeLayout.LayoutParams, since the
        // cast throws otherwise; once header data arrives, any top margin on the parent is
        // cleared.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((ViewGroup)getParent()).getLayoutParams();
        if (lp.topMargin != 0) {
            lp.topMargin = 0;
        }
    }

    /**
     * 恢复头部海报轮播
     */
    public void resumeHeader() {
        header.resumeLoop();
    }

    private class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Position 0 is the header view, so a non-zero first position means the header has
            // scrolled fully out of view.
            if (firstVisibleItem != 0) {
                if (!loopPaused) {
                    pauseHeader();
                    loopPaused = true;
                }
            } else {
                if (loopPaused) {
                    resumeHeader();
                    loopPaused = false;
                }
            }
            if (scrollState != SCROLL_STATE_IDLE) {
                // Reduces to firstVisibleItem + visibleItemCount == totalItemCount, meaning the
                // last row (the footer) is visible; e.g. first 8, visible 5, total 13 gives 12 ==
                // 12 and fires. This repeats on each scroll callback while the condition holds, so
                // the listener can receive several calls.
                if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                    loadMoreListener.onLoadMore();
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            CategoryRoomTuTuListView.this.scrollState = scrollState;
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
