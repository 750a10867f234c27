package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-down-to-refresh container for one scrolling child (a list). Pulling the child down from its
 * top shows a header; releasing it past the header's height starts a refresh and calls the
 * listener, and stopRefresh hides the header again.
 */
public class PullToRefreshAnchorView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshAnchorView view);
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    private TextView headerView;
    private int headerHeight;
    private int touchSlop;
    private float downY;
    private int state = STATE_IDLE;
    private OnHeaderRefreshListener listener;

    public PullToRefreshAnchorView(Context context) {
        this(context, null);
    }

    public PullToRefreshAnchorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        params.topMargin = -headerHeight;
        // Added first, so children from a layout file come below it.
        addView(headerView, params);
        updateHeaderText();
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        this.listener = listener;
    }

    public void setHeaderBgColor(int color) {
        headerView.setBackgroundColor(color);
    }

    public void setRefreshTextColor(int color) {
        headerView.setTextColor(color);
    }

    /** Ends a refresh (or a pull) and hides the header. */
    public void stopRefresh() {
        state = STATE_IDLE;
        setHeaderOffset(0);
        updateHeaderText();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (state != STATE_REFRESHING && ev.getY() - downY > touchSlop && contentAtTop()) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state == STATE_REFRESHING) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The header follows half the finger's distance.
                int offset = Math.max(0, (int) ((ev.getY() - downY) / 2));
                setHeaderOffset(offset);
                state = offset >= headerHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULLING;
                updateHeaderText();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_RELEASE_TO_REFRESH) {
                    state = STATE_REFRESHING;
                    setHeaderOffset(headerHeight);
                    updateHeaderText();
                    if (listener != null) {
                        listener.onHeaderRefresh(this);
                    }
                } else {
                    stopRefresh();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean contentAtTop() {
        if (getChildCount() < 2) {
            return false;
        }
        View content = getChildAt(1);
        return !content.canScrollVertically(-1);
    }

    /** offset is how much of the header shows, 0 (hidden) up to any pulled distance. */
    private void setHeaderOffset(int offset) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.topMargin = offset - headerHeight;
        headerView.setLayoutParams(params);
    }

    private void updateHeaderText() {
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                headerView.setText("松开刷新");
                break;
            case STATE_REFRESHING:
                headerView.setText("正在刷新...");
                break;
            default:
                headerView.setText("下拉刷新");
                break;
        }
    }
}
