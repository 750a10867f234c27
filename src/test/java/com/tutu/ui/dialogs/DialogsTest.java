/*
 * Exercises the app's small dialogs and helpers on a Robolectric-built AudioShowActivity host,
 * against a local server whose base URL every web page path is appended to. The server is started
 * once per class and kept in a static field, while each test gets a fresh host activity. Dismiss
 * listeners and the news popup's close callback run from the main looper, so tests idle the main
 * looper's shadow before checking flags set there. The news tests share showNews, which builds a
 * NewsHandleInfo from JSON, shows it through the NotificationDialog singleton and returns the
 * popup's WebView.
 */
package com.tutu.ui.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsania.domain.IndexEntry;
import com.alsania.domain.NewsHandleInfo;
import com.alsania.domain.event.WebViewEvent;
import com.alsania.net.ApiPaths;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.view.AlertDialog2;
import com.alsania.view.IndexEntryComparator;
import com.alsania.view.NotificationDialog;
import com.alsania.view.TransparentDialog;
import com.google.gson.Gson;
import com.tutu.ui.R;
import com.tutu.ui.TestServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The small dialogs and helpers other screens use. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private static String server;
    private AudioShowActivity host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @Before
    public void openHost() {
        // setup() drives the activity through create, start and resume so its window can own
        // dialogs. A new host for each test keeps one test's dialogs away from the next.
        host = Robolectric.buildActivity(AudioShowActivity.class).setup().get();
    }

    @Test
    public void alertRunsItsListenerOnConfirmAndBothButtonsClose() {
        // A one-element array, because the lambdas may only capture effectively final locals but
        // still need to count confirmations.
        final int[] confirmed = {0};
        AlertDialog2 alert = new AlertDialog2(host, "提示", "确定要离开房间吗？");
        alert.setPositiveText("离开");
        alert.setPositiveListener(() -> confirmed[0]++);
        // createDialog builds the Dialog from the title, text and listener given beforehand, so
        // both setters must run before it.
        Dialog dialog = alert.createDialog(host);
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.tv_artel_title)).getText().toString());
        assertEquals("确定要离开房间吗？", ((TextView) dialog.findViewById(R.id.tv_artel_content)).getText().toString());
        TextView positive = (TextView) dialog.findViewById(R.id.tv_artel_positive);
        assertEquals("离开", positive.getText().toString());
        // One positive click must both run the listener once and close the dialog: the counter
        // goes from 0 to 1 and isShowing turns false.
        positive.performClick();
        assertEquals(1, confirmed[0]);
        assertFalse(dialog.isShowing());

        // A second dialog with an empty message. Its negative button closes it without running the
        // positive listener, so the counter stays at 1.
        alert = new AlertDialog2(host, "提示", "");
        alert.setPositiveListener(() -> confirmed[0]++);
        dialog = alert.createDialog(host);
        dialog.findViewById(R.id.tv_artel_negative).performClick();
        assertEquals(1, confirmed[0]);
        assertFalse(dialog.isShowing());
    }

    private WebView showNews(final boolean[] dismissed) {
        // Gson fills NewsHandleInfo from the JSON field names. The page URL points at the server
        // so the load can be checked against it.
        NewsHandleInfo info = new Gson().fromJson("{\"location\":\"hall\",\"h5url\":\"" + server
                + "/h5/news/1.html\",\"expiretime\":4102444800}", NewsHandleInfo.class);
        // The popup goes through the getInstance singleton, and the dismissal callback writes into
        // the caller's array.
        NotificationDialog.getInstance().show(host, info, "news1", () -> dismissed[0] = true);
        // show returns no dialog, so the latest dialog Robolectric recorded is taken and its
        // WebView is looked up by id.
        return (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_notification);
    }

    @Test
    public void newsPopupShowsThePageWithProgressAndCloses() {
        boolean[] dismissed = {false};
        WebView web = showNews(dismissed);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowWebView shadow = shadowOf(web);
        // The loaded URL is the h5url with the host's simple class name and terminal=2 added as
        // query parameters, e.g. .../1.html?activity=AudioShowActivity&terminal=2.
        assertEquals(server + "/h5/news/1.html?activity=AudioShowActivity&terminal=2", shadow.getLastLoadedUrl());
        // Mixed content is never allowed in the popup's WebView settings.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progressBarTask);
        // Progress is driven by calling the chrome client directly. At 40 the bar is visible with
        // progress 40; at 100 it is gone.
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(NotificationDialog.getInstance().isShowing());
        // Tapping the close icon hides the popup at once, but the dismissal callback fires only
        // after the main looper runs, hence the idle before checking it.
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(NotificationDialog.getInstance().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed[0]);
    }

    /**
     * Collects the WebViewEvents posted on the default EventBus while this test object is
     * registered.
     */
    private final List<WebViewEvent> events = new ArrayList<>();

    /**
     * EventBus subscriber. It only receives events between register and unregister in the routing
     * test.
     */
    @Subscribe
    public void onWebViewEvent(WebViewEvent event) {
        events.add(event);
    }

    @Test
    public void newsPopupRoutesShowselfLinksAndKeepsOthersInThePage() {
        boolean[] dismissed = {false};
        WebView web = showNews(dismissed);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "showself://room?roomid=20003");
        Intent room = shadowOf(host).getNextStartedActivity();
        assertEquals(AudioShowActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(20003, room.getIntExtra("roomid", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed[0]);

        // Registered only around the poster case. It is unregistered in finally so a failed
        // assertion cannot leave this instance subscribed.
        EventBus.getDefault().register(this);
        try {
            web = showNews(dismissed);
            // type=pullupposter turns the link into a PULL_UP_POSTER event that carries the webUrl
            // parameter unchanged.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                    "showself://x?type=pullupposter&webUrl=" + server + "/h5/poster.html");
            assertEquals(WebViewEvent.Type.PULL_UP_POSTER, events.get(0).type);
            assertEquals(server + "/h5/poster.html", events.get(0).url);
        } finally {
            EventBus.getDefault().unregister(this);
        }

        web = showNews(dismissed);
        // A plain server URL stays in the popup: the same WebView loads it and the popup stays up.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server + "/h5/news/2.html");
        assertEquals(server + "/h5/news/2.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(NotificationDialog.getInstance().isShowing());
        ShadowDialog.getLatestDialog().dismiss(); // one popup an app: close it
    }

    @Test
    public void transparentDialogShowsAndTellsItsListenerOfTheDismissal() {
        TransparentDialog transparent = new TransparentDialog();
        transparent.showDialog(host, new View(host), 1f, Gravity.BOTTOM);
        final boolean[] dismissed = {false};
        // The listener is set after showDialog yet still learns of the dismissal, which is
        // delivered once the main looper idles.
        transparent.setOnDismissListener(d -> dismissed[0] = true);
        assertTrue(transparent.isShowing());
        transparent.dismiss();
        assertFalse(transparent.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed[0]);
    }

    @Test
    public void indexEntriesSortAtFirstThenKeysThenHashLast() {
        List<IndexEntry> entries = new ArrayList<>();
        // '@' sorts first and '#' last, with letters in alphabetical order between them, so m, #,
        // b, @, z becomes @, b, m, z, #.
        for (String key : new String[]{"m", "#", "b", "@", "z"}) entries.add(new IndexEntry(key));
        Collections.sort(entries, new IndexEntryComparator());
        List<String> keys = new ArrayList<>();
        for (IndexEntry e : entries) keys.add(e.getIndexKey());
        assertEquals(Arrays.asList("@", "b", "m", "z", "#"), keys);
        // two entries under one key are equal, whichever comes first
        for (String key : new String[]{"@", "#"}) {
            // The comparator must return 0 for two entries under the same special key, or a sort
            // could treat them inconsistently.
            assertEquals(0, new IndexEntryComparator().compare(new IndexEntry(key), new IndexEntry(key)));
        }
    }

    /**
     * Builds a packaged channel: the wanted value is Base64-encoded into the CHANNEL meta-data
     * entry, and no entry is made for null. ApiPaths.channel is then cleared so getChannel reads
     * the meta-data again rather than returning a cached value.
     */
    private static String channelFor(String decoded) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        if (decoded != null) meta.putString("CHANNEL", Base64.encodeToString(decoded.getBytes(), Base64.NO_WRAP));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        ApiPaths.channel = null;
        return ApiPaths.getChannel(app);
    }

    @Test
    public void channelIsKeptOnlyWhenItMatchesThisVersion() throws Exception {
        // versionName 1.0.0: the default channel is s10234 + 100 + 999999.
        assertEquals("s10234100999999", channelFor(null));
        // Kept, because it starts with s10234100, the prefix this version needs.
        assertEquals("s10234100000042", channelFor("s10234100000042"));
        // s10234200000042 carries 200 where this version needs 100, so the default s10234100999999
        // comes back.
        assertEquals("s10234100999999", channelFor("s10234200000042"));
        // Too short to hold the version part, so the default is returned.
        assertEquals("s10234100999999", channelFor("s1023"));
    }
}
