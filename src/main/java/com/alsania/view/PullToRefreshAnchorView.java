/*
 * Narrows PullToRefreshView for the rank list: the listener receives this subclass instead of the
 * base type, and the header text colour can be set from a colour value rather than a resource id.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The rank list's pull-to-refresh container: a PullToRefreshView whose listener is told of this
 * view, and whose header text takes a colour value.
 */
public class PullToRefreshAnchorView extends PullToRefreshView {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshAnchorView view);
    }

    public PullToRefreshAnchorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHeaderRefreshListener(final OnHeaderRefreshListener listener) {
        // The base view holds one listener, so each call replaces the earlier one.
        super.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                listener.onHeaderRefresh(PullToRefreshAnchorView.this);
            }
        });
    }

    public void setRefreshTextColor(int color) {
        headerText.setTextColor(color);
    }
}
