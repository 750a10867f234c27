/*
 * Keeps two static registries shared by every screen: tasks maps keys to activities for reply
 * dispatch, and openActivities lists the living screens for exit. onCreate and onDestroy keep both
 * in step with the lifecycle, so a destroyed screen is no longer refreshed by dispatch or finished
 * by exit. Subclasses without a layout file build their content with showPage or hostFragment.
 */
package com.alsania.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alsania.service.ServiceTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Base of the app's screens. Sends ServiceTasks, keeps the activities registered under a task key
 * (they receive replies sent without a handler through refresh) and can close every open screen.
 */
public class HostActivity extends FragmentActivity {

    // Activities registered by addTask(key, activity); dispatch hands replies to them.
    private static final LinkedHashMap<String, HostActivity> tasks = new LinkedHashMap<>();
    // Every HostActivity between onCreate and onDestroy, for exit().
    private static final ArrayList<HostActivity> openActivities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        openActivities.remove(this);
        // Removes every key that maps to this activity, not just one, because one screen may be
        // registered under several keys.
        tasks.values().removeAll(Collections.singleton(this));
        super.onDestroy();
    }

    /** Runs the task; its reply goes to handler, or to dispatch when handler is null. */
    public void addTask(ServiceTask task, Context context, Handler handler) {
        task.execute(context, handler);
    }

    /** Registers activity under key, replacing any activity registered under it before. */
    public void addTask(String key, HostActivity activity) {
        // The registration is not removed here; onDestroy drops it.
        tasks.put(key, activity);
    }

    /** Calls refresh(what, data) on every registered activity, on the main thread. */
    public static void dispatch(final int what, final HashMap<Object, Object> data) {
        // Replies from worker threads are reposted to the main looper, so refresh always runs on
        // the UI thread and the registry is walked there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dispatch(what, data);
                }
            });
            return;
        }
        // A set copy gives an activity under two keys only one refresh, and refresh may add or
        // remove registrations without breaking the loop.
        for (HostActivity activity : new LinkedHashSet<>(tasks.values())) {
            activity.refresh(what, data);
        }
    }

    /** Looks up and binds the screen's views; subclasses call it from onCreate. */
    public void init() {
    }

    /** Receives (request id, reply map) for requests sent without a handler. */
    public void refresh(Object... params) {
    }

    /** Closes every open screen of the app. */
    public void exit() {
        // Walks a copy so that removals from openActivities in onDestroy cannot change the list
        // being iterated.
        for (HostActivity activity : new ArrayList<>(openActivities)) {
            activity.finish();
        }
    }

    /** Shows fragment as the whole screen; a recreated activity keeps the restored one. */
    protected void hostFragment(Fragment fragment, Bundle savedInstanceState) {
        // With saved state the fragment manager has already restored the fragment, so the given
        // one is not added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /** Builds a plain page in code: a title line, then one line per non-null detail. */
    protected LinearLayout showPage(CharSequence title, Object... details) {
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);
        // 16dp in pixels: at density 2.0 this is 32px, with fractional results truncated toward
        // zero.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        page.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(20);
        titleView.setTextColor(Color.BLACK);
        page.addView(titleView);
        for (Object detail : details) {
            // Null details are skipped, so absent optional extras leave no empty line.
            if (detail == null) continue;
            TextView line = new TextView(this);
            line.setText(String.valueOf(detail));
            line.setTextColor(Color.DKGRAY);
            page.addView(line);
        }
        // Replaces the whole content view; the title is always child 0, which HtmlDisplayActivity
        // relies on.
        setContentView(page);
        return page;
    }
}
