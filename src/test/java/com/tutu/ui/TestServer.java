/*
 * Helpers shared by the UI tests: start a Python replacement server once and publish its URL, post
 * forms to it to get the replies the app should see, run the main looper until a condition holds,
 * reset static state that Robolectric tests would otherwise share, and store a signed-in user. The
 * tutu.server system property both caches the URL for later start calls and is what post builds
 * its requests on. await is the way tests wait for the app's background requests, because the
 * app's results reach the UI only when the main looper runs.
 */
package com.tutu.ui;

import com.alsania.domain.UserInfo;
import com.alsania.utils.UserStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Starts the replacement server (stubs/server/server.py) once per JVM on a free loopback port and
 * points the app at it through the tutu.server property, which HostConfig reads when it loads.
 */
public final class TestServer {

    private TestServer() {
    }

    /**
     * The lock and the property check make repeated or concurrent calls return one URL and spawn
     * one process; a tutu.server value set before the JVM started is used as is and no process is
     * started.
     */
    public static synchronized String start() throws Exception {
        String url = System.getProperty("tutu.server");
        if (url != null) return url;
        // Port 0 leaves the choice to the server, which must report it as its first stdout line,
        // e.g. "PORT 54321"; its stderr goes to the test console.
        ProcessBuilder builder = new ProcessBuilder("python3",
                new File("stubs/server/server.py").getAbsolutePath(), "--port", "0");
        builder.redirectError(ProcessBuilder.Redirect.INHERIT);
        final Process process = builder.start();
        // Nothing else keeps the process handle, so the shutdown hook is what stops the child when
        // the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Blocks until the server prints its first line; a process that exits first gives null and
        // fails with the IllegalStateException.
        String line = reader.readLine();
        if (line == null || !line.startsWith("PORT ")) throw new IllegalStateException("server: " + line);
        url = "http://127.0.0.1:" + line.substring(5).trim();
        System.setProperty("tutu.server", url);
        return url;
    }

    /** The server's reply to a form posted to path (below the server's base URL), read as JSON. */
    public static org.json.JSONObject post(String path, String form) throws Exception {
        // Calling start makes post work even when no class setup ran; setDoOutput turns the
        // request into a POST with the form as its raw body.
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(start() + path).openConnection();
        conn.setDoOutput(true);
        try (java.io.OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (java.util.Scanner in = new java.util.Scanner(conn.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next return the whole body as one token; an empty body throws
            // NoSuchElementException instead of parsing.
            return new org.json.JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /**
     * Runs the main looper while the app's requests finish on their worker threads, until the
     * condition holds (true) or 10 seconds pass (false).
     */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The 10 s limit is wall time: each pass runs what the looper has due, checks the
        // condition, and sleeps 20 ms so worker threads can post results; await(() -> true) thus
        // drains the looper once and returns.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Utils' fast-tap guard keeps the last tap's time across tests while Robolectric starts each
     * test's clock afresh: forget it so that a test's first tap counts.
     */
    public static void forgetLastTap() throws Exception {
        // Reflection reaches the private static field; if it is renamed, getDeclaredField throws
        // NoSuchFieldException and every test that taps fails.
        java.lang.reflect.Field last = com.alsania.utils.Utils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /**
     * Before a launch: forgets the last tap, the activities of earlier tests that Robolectric
     * never destroyed, which EventBus would still call, and the animation time of earlier tests.
     */
    public static void freshStart() throws Exception {
        forgetLastTap();
        // Clearing the cached default instance makes the next EventBus.getDefault build a new bus
        // with no subscribers, so activities of earlier tests stop receiving events.
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Android's animation clock keeps the last time that it gave on this thread: read once, it
        // follows this test's clock again, so that flings and smooth scrolls move.
        android.view.animation.AnimationUtils.currentAnimationTimeMillis();
    }

    /** Signs in the server's test user (uid 1001, token tok1001) as a past login leaves it. */
    public static void signIn(android.content.Context context) {
        // Fields not set here keep what a new UserInfo holds; the stored record is what the app
        // then reads as the logged-in user.
        UserInfo user = new UserInfo();
        user.setUid(1001);
        user.setAccessToken("tok1001");
        user.setUserType(1);
        user.setNickName("兔兔小白");
        user.setAccount("tutu1001");
        UserStore.saveUserInfo(context, user);
    }
}
