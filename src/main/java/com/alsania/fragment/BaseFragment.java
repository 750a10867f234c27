/*
 * Shared base for the app's fragments: subclasses supply their root view through createView and
 * hook in initView and initData. findView and getHostActivity give them their views and the host
 * screen. The root view is cached on the fragment object, so view setup runs once per instance
 * while data setup repeats each time the view is requested.
 */
package com.alsania.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alsania.ui.HostActivity;

/**
 * Base of the app's pages, hosted by a HostActivity. The first time the view is made, onCreateView
 * runs createView(), then initView() to look up and bind views; initData() runs
 * each time. The root view stays reachable through findView after the view is destroyed, so calls
 * made while the page is off screen (status bar and title updates) touch its views, not null.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set once by onCreateView and never cleared, so every later onCreateView returns this same
     * View object.
     */
    private View rootView;

    /** Makes the page's root view. */
    protected abstract View createView();

    protected void initView() {
    }

    public void initData() {
    }

    /** Called with no data to show; pages that show an empty state override it. */
    public void onEmptyState() {
    }

    /** The host's unread message count changed. */
    public void onMessageUpdate() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page that a pager detaches and attaches again keeps its view, and the state its
        // views hold.
        if (rootView == null) {
            rootView = createView();
            initView();
        }
        // Runs on every onCreateView, including re-creations, so work put in initData repeats each
        // time the page's view comes back.
        initData();
        return rootView;
    }

    /** A view of the page by id, or null before the first view is made. */
    public View findView(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    /**
     * Same as findView; it lets page code call findViewById as it would on an Activity.
     */
    public View findViewById(int id) {
        return findView(id);
    }

    /**
     * The cast throws ClassCastException under an activity that is not a HostActivity, and the
     * result is null while the fragment is detached.
     */
    public HostActivity getHostActivity() {
        return (HostActivity) getActivity();
    }

    /** The context requests of this page are tied to: its host screen. */
    public HostActivity getRequestContext() {
        return getHostActivity();
    }
}
