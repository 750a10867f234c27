/*
 * Hides a 60dp header above the content with a negative top margin equal to its height, and
 * reveals it by changing that margin. onInterceptTouchEvent claims a downward drag once the
 * content can scroll up no further. onTouchEvent then moves the header by half the finger's travel
 * and, on release, either starts a refresh or slides the header back. The refreshing flag, set by
 * showHeaderRefreshing and cleared by onHeaderRefreshComplete, keeps touches away from the header
 * while it is shown.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Vertical container whose content (its child from the layout) can be pulled down, once it is
 * scrolled to its top, to show a header; releasing with the header fully shown refreshes. The
 * header stays shown until onHeaderRefreshComplete or stopRefresh.
 */
public class PullToRefreshView extends LinearLayout {
    private final LinearLayout header;
    private final ProgressBar progress;
    protected final TextView headerText;
    private final int headerHeight;
    private final int touchSlop;

    private OnHeaderRefreshListener headerRefreshListener;
    /**
     * While true, drags are neither intercepted nor handled, so the header stays at 0 until the
     * refresh is completed.
     */
    private boolean refreshing;
    /**
     * Raw screen Y of the last event handled; each move measures from it.
     */
    private float lastY;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);

        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        header.addView(progress);
        headerText = new TextView(context);
        headerText.setPadding(headerHeight / 6, 0, 0, 0);
        header.addView(headerText);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        // Starts fully above the container's top, so only the content shows.
        lp.topMargin = -headerHeight;
        // First child, so the content that the layout adds comes below it.
        addView(header, lp);
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        this.headerRefreshListener = listener;
    }

    public void setHeaderBgColor(int color) {
        header.setBackgroundColor(color);
    }

    /** colorRes is a colour resource id. */
    public void setHeaderTextColor(int colorRes) {
        headerText.setTextColor(getResources().getColor(colorRes));
    }

    /** Shows the refreshing header without calling the listener. */
    public void showHeaderRefreshing() {
        refreshing = true;
        progress.setVisibility(VISIBLE);
        headerText.setText("正在刷新...");
        // A margin of 0 shows the whole header, which also pulls back an over-pull of up to
        // headerHeight.
        setHeaderTop(0);
    }

    /** Shows the refreshing header and calls the listener, as a pull would. */
    public void headerRefreshing() {
        showHeaderRefreshing();
        if (headerRefreshListener != null) {
            headerRefreshListener.onHeaderRefresh(this);
        }
    }

    public void startRefresh() {
        headerRefreshing();
    }

    /** Hides the header again. */
    public void onHeaderRefreshComplete() {
        refreshing = false;
        progress.setVisibility(GONE);
        // The header text is left as it was; the next pull overwrites it.
        setHeaderTop(-headerHeight);
    }

    public void stopRefresh() {
        onHeaderRefreshComplete();
    }

    private void setHeaderTop(int top) {
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        lp.topMargin = top;
        header.setLayoutParams(lp);
    }

    private int getHeaderTop() {
        return ((LayoutParams) header.getLayoutParams()).topMargin;
    }

    private boolean contentAtTop() {
        // The header is added first, so child 1 is the content; with no content the view counts as
        // being at the top.
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded for every gesture, so the slop test below measures from where the
                // finger went down.
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes over a downward drag that starts with the content at its top.
                if (!refreshing && ev.getRawY() - lastY > touchSlop && contentAtTop()) {
                    // Restarted here so that onTouchEvent's first move counts only the travel
                    // after the takeover.
                    lastY = ev.getRawY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                // Claiming the down event lets a drag that starts on the container itself go on to
                // receive the moves.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel, so the header follows with some resistance.
                float dy = (ev.getRawY() - lastY) / 2;
                lastY = ev.getRawY();
                // Clamped to plus or minus headerHeight. With a 180px header, a top of -130 and a
                // 100px move give a dy of 50 and a top of -80; the text switches once top reaches
                // 0.
                int top = (int) Math.min(headerHeight, Math.max(-headerHeight, getHeaderTop() + dy));
                setHeaderTop(top);
                headerText.setText(top >= 0 ? "松开刷新" : "下拉刷新");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any release with top at 0 or more, meaning the header is fully shown, refreshes;
                // an over-pulled header snaps back to 0 in showHeaderRefreshing.
                if (getHeaderTop() >= 0) {
                    headerRefreshing();
                } else {
                    setHeaderTop(-headerHeight);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
