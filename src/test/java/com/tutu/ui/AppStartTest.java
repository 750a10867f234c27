/*
 * Launches the app the way the home screen would and checks that it opens on the home screen with
 * its five bottom tabs and the first one selected. The class setup starts the replacement server
 * before the test, so the app's requests during the launch have somewhere to go. The test resolves
 * the launcher activity through the package manager, runs the main looper for a while, then walks
 * the view tree for visible texts and renders the decor view into a PNG before asserting anything.
 */
package com.tutu.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would: resolves the manifest's launcher activity, launches it, prints
 * the texts on screen and writes a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // TestServer.start returns at once when another test class in the same JVM has already
        // started the server, so one server process is shared by all classes.
        TestServer.start();
    }

    @Test
    public void launcherShowsHomeWithItsTabs() throws Exception {
        // The package filter limits resolution to this app, so entry 0 is its launcher activity;
        // an empty result throws IndexOutOfBoundsException before anything is launched.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.tutu.ui");
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // asSubclass makes a resolved class that is not an Activity fail here with
        // ClassCastException instead of later inside Robolectric.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // 40 rounds of 100 ms looper time plus 20 ms real sleep give about 4 s of simulated time
        // and 0.8 s of wall time, so posted UI work and replies from worker threads can settle
        // before the screen is read.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Texts on screen: " + texts);
        // The bitmap takes the decor view's laid-out size, which setup produced at the configured
        // qualifiers; NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if no target
        // directory exists there.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
        // Asserting only after the screenshot means a failing run still leaves the image and the
        // printed texts behind.
        assertTrue(texts.containsAll(java.util.Arrays.asList("首页", "排行", "军团", "充值", "我")));
        assertTrue(activity.findViewById(R.id.home_bottom_tab1).isSelected());
    }

    /**
     * Depth-first in child order; a view that is not VISIBLE ends the walk for its whole subtree,
     * so texts inside hidden or gone containers are never listed, and empty TextViews are skipped.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
