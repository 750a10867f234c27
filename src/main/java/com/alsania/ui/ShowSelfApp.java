/*
 * Publishes itself as a static singleton in onCreate, so getInstance and getAppContext return null
 * before that runs. A lifecycle callback counts started activities and remembers the resumed one;
 * when the count falls to 0 the app is marked as in the background. Leaving the background is not
 * detected here: it needs setInBackground(false) or onHomeCreated called from elsewhere, and only
 * setInBackground(false) raises needRefresh.
 */
package com.alsania.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The application. getInstance() and getAppContext() both return it. It also tracks whether the
 * app is in the background and whether the room lists should be refreshed after returning.
 */
public class ShowSelfApp extends Application {

    private static ShowSelfApp instance;
    private static boolean inBackground;
    private static boolean needRefresh;
    // Activities between onStart and onStop; 0 means no screen of the app is visible.
    private int startedActivities;
    // The activity in front (between onResume and onPause), or null.
    private Activity resumedActivity;

    public static ShowSelfApp getInstance() {
        return instance;
    }

    public static ShowSelfApp getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement: the flag is set on the stop that takes the count from 1 to 0,
                // that is, when the last visible screen stops.
                if (--startedActivities == 0) setInBackground(true);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Cleared only when the paused activity is the stored one, so a pause arriving
                // after another activity has resumed does not erase it.
                if (resumedActivity == activity) resumedActivity = null;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public Activity getResumedActivity() {
        return resumedActivity;
    }

    /** A newly built home screen is in front and loads fresh lists. */
    public void onHomeCreated() {
        // Clears both flags directly, so a pending refresh is dropped and no new one is raised.
        inBackground = false;
        needRefresh = false;
    }

    /** Coming back from the background marks the lists as needing a refresh. */
    public static void setInBackground(boolean background) {
        // Only a true-to-false change sets the flag: background true followed by
        // setInBackground(false) gives needRefresh true, while false followed by false leaves it
        // unchanged.
        if (inBackground && !background) needRefresh = true;
        inBackground = background;
    }

    public static boolean isNeedRefresh() {
        return needRefresh;
    }

    public static void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;
    }
}
