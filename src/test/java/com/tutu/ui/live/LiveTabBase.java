/*
 * Shared setup for the live-tab tests. TestServer starts once per class, and each test resets it
 * with freshStart; launch signs in and builds HomeTuTuActivity through setup, so the activity is
 * created, started and resumed before any lookup. The helpers reach the live tab's ViewPager and
 * its fragments, step the main looper with idle, and drive lists and pull-to-refresh views with
 * synthetic touches. Subclasses must call launch or launchWithTags before using home, controller,
 * pager or page.
 */
package com.tutu.ui.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.alsania.net.HostConfig;
import com.alsania.packagetype.tutu.ui.activity.HomeTuTuActivity;
import com.alsania.packagetype.tutu.ui.fragment.LiveShowsTuTuFragment;
import com.tutu.ui.R;
import com.tutu.ui.TestServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the home screen against the replacement server and drives its live tab. */
abstract class LiveTabBase {
    /**
     * Kept so that tests can pause, resume or send new intents to the activity after launch.
     */
    ActivityController<HomeTuTuActivity> controller;
    HomeTuTuActivity home;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** A fresh app start: taps made by earlier tests in this JVM don't count as recent. */
    @Before
    public void forgetTaps() throws Exception {
        TestServer.freshStart();
    }

    void launch() {
        launch(new Intent());
    }

    void launch(Intent intent) {
        // a phone's touch screen: lists keep no D-pad selection
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Signs in before the activity is built, so its first requests already go out signed in.
        TestServer.signIn(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(HomeTuTuActivity.class, intent).setup();
        home = controller.get();
    }

    /** Launches and waits for the server's six tags. */
    void launchWithTags() throws Exception {
        launch();
        // Both checks run inside await: the adapter is null until the tags arrive, then it counts
        // the six tags.
        assertTrue(TestServer.await(() -> pager().getAdapter() != null && pager().getAdapter().getCount() == 6));
    }

    ViewPager pager() {
        return home.findViewById(R.id.pager);
    }

    LiveShowsTuTuFragment live() {
        return (LiveShowsTuTuFragment) home.getSupportFragmentManager().findFragmentByTag("liveshow");
    }

    /** The page that the pager keeps for the tag at position, or null. */
    Fragment page(int position) {
        // FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<item id>", so the
        // tag is rebuilt from the item id and looked up among the live fragment's child fragments;
        // this gives null for a page the pager never created.
        long id = ((FragmentPagerAdapter) pager().getAdapter()).getItemId(position);
        return live().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + id);
    }

    Intent nextStarted() {
        // Robolectric hands out each started intent once, so successive calls return the started
        // activities in order.
        return shadowOf(home).getNextStartedActivity();
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs everything due, so posted delays
        // and animations progress without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Flings the list to its last row, as a user would, and lets the fling end. */
    static void flingToEnd(ListView list) {
        list.smoothScrollToPosition(list.getCount() - 1);
        // Twenty steps of 100 ms give the smooth scroll 2 s of looper time to finish and settle.
        for (int i = 0; i < 20; i++) idle(100);
    }

    /** Drags down on a pull-to-refresh view far enough to release its header. */
    static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // DOWN at y 100, a short move to 160, a long move to 700, then UP: a 600 px drag at x 300,
        // with events 50 ms apart.
        float[] ys = {100, 160, 700, 700};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 300, ys[i], 0));
        }
    }

    /** Pulls down while the server can't be reached, until the failure's toast shows. */
    static void failedPullDown(View view) throws InterruptedException {
        // The real base URL is restored in finally, so a failed assert cannot leave later tests
        // pointed at the dead port.
        String server = HostConfig.apiBaseUrl;
        HostConfig.apiBaseUrl = "http://127.0.0.1:1"; // nothing listens there
        try {
            pullDown(view);
            assertTrue(TestServer.await(() -> ShadowToast.shownToastCount() > 0));
        } finally {
            HostConfig.apiBaseUrl = server;
        }
    }

    /** The texts of the shown TextViews under view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden views and everything under them are skipped, and children are walked depth first,
        // so the order follows the view tree.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
