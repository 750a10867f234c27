/*
 * Runs the home screen as a launcher start and checks its splash ad, tabs, back-key dialog, badge,
 * news popups, intent routing and start-up requests. Each test signs in and calls
 * TestServer.freshStart first, and every launch closes any earlier screen through finish, which
 * first lets pending page requests return. Time moves by idling the main looper's shadow for set
 * durations, which drives the splash countdown and the fast-tap guard; tap waits 600 ms before
 * each click. The unread notice on the SessionManager singleton is cleared after each test so the
 * badge test starts with none.
 */
package com.tutu.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.LicenseConfig;
import com.alsania.domain.SessionManager;
import com.alsania.domain.UserInfo;
import com.alsania.domain.event.NewsEvent;
import com.alsania.packagetype.tutu.ui.activity.HomeTuTuActivity;
import com.alsania.packagetype.tutu.ui.fragment.ArmyTuTuFragment;
import com.alsania.packagetype.tutu.ui.fragment.CardOwnTuTuFragment;
import com.alsania.packagetype.tutu.ui.fragment.LiveShowsTuTuFragment;
import com.alsania.packagetype.tutu.ui.fragment.RankingListTuTuFragment;
import com.alsania.packagetype.tutu.ui.fragment.RechargeTuTuFragment;
import com.alsania.ui.ShowselfService;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AccountUtils;
import com.alsania.utils.AppInfo;
import com.alsania.utils.UserStore;
import com.alsania.view.NotificationDialog;
import com.tutu.ui.R;
import com.tutu.ui.TestServer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

/** The home screen's jobs, from the launcher, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTuTuActivityTest {

    /**
     * Bottom tab ids by index: 0 live, 1 ranking, 2 army, 3 recharge and 4 the card page, matching
     * the fragments in the tab test.
     */
    private static final int[] TABS = {R.id.home_bottom_tab1, R.id.home_bottom_tab2,
            R.id.home_bottom_tab3, R.id.home_bottom_tab4, R.id.home_bottom_tab5};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so finish can drive the screen to destroyed. It is null while no screen is open.
     */
    private ActivityController<HomeTuTuActivity> controller;
    private HomeTuTuActivity home;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void signIn() throws Exception {
        TestServer.signIn(app);
        TestServer.freshStart();
    }

    @After
    public void close() throws Exception {
        finish();
        // The notice lives on a singleton, so it is cleared here; left set, it would show the
        // badge in later tests.
        SessionManager.getInstance().setUnreadNotice(null);
    }

    /** Lets the pages' requests come back. */
    private static void settle() throws Exception {
        // Ten rounds of running the due main-looper work with 50 ms sleeps between them, about
        // half a second in all, for replies to be posted back.
        for (int i = 0; i < 10; i++) {
            idle(0);
            Thread.sleep(50);
        }
    }

    /** Closes the screen once its pages' requests are back. */
    private void finish() throws Exception {
        // There is nothing to close before the first launch.
        if (controller == null) return;
        settle();
        // Pause, stop and destroy run in lifecycle order. The controller is then cleared so a
        // second call does nothing.
        controller.pause().stop().destroy();
        controller = null;
    }

    private HomeTuTuActivity launch(Intent intent) throws Exception {
        finish();
        // ACTION_MAIN with CATEGORY_LAUNCHER makes the intent a launcher start, and the caller's
        // extras are kept.
        controller = Robolectric.buildActivity(HomeTuTuActivity.class, intent.setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return home = controller.get();
    }

    private static void idle(long ms) {
        // idleFor advances the paused main looper's clock by ms and runs everything due by then; 0
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void tap(int tab) {
        idle(600); // past the fast-tap guard
        home.findViewById(TABS[tab]).performClick();
        // Runs the work the click posted, such as the fragment transaction.
        idle(0);
    }

    private Fragment page() {
        // The page shown is whatever fragment the support FragmentManager holds in home_container.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    @Test
    public void startSetsUpMediaLicenceAndStatusBar() throws Exception {
        // Resets the static path, which may still hold an absolute path set by an earlier test.
        LicenseConfig.licensePath = "license.licbag"; // as a fresh process has it
        launch(new Intent());
        // The licence server refuses, so no bag comes and the bundled one is used.
        assertTrue(TestServer.await(() -> LicenseConfig.licensePath.startsWith("/")));
        File bundle = new File(home.getExternalFilesDir("assets"), "resource/LicenseBag.bundle");
        // The licence chosen is license.licbag inside the bundle under the assets external files
        // directory, and nothing is written to licbag in filesDir.
        assertEquals(new File(bundle, "license.licbag").getAbsolutePath(), LicenseConfig.licensePath);
        assertFalse(new File(home.getFilesDir(), "licbag").exists());
        assertEquals(Color.TRANSPARENT, home.getWindow().getStatusBarColor());
    }

    @Test
    public void splashCountsDownThenHidesAndChecksJuvenileMode() throws Exception {
        // Restricted mode is on, so the end of the countdown shows the juvenile-mode tip dialog.
        AccountUtils.setRestrictedMode(true);
        launch(new Intent());
        TextView skip = home.findViewById(R.id.tv_ad_pic);
        // The countdown ticks once a second: the skip label shows 2 after 1 s, 1 after 2 s and 0
        // after 3 s, and the ad is hidden at 0.
        idle(1000);
        assertEquals("跳过 2", skip.getText().toString());
        idle(1000);
        assertEquals("跳过 1", skip.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_ad).getVisibility());
        idle(1000);
        assertEquals("跳过 0", skip.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.rl_ad).getVisibility());
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        assertEquals("青少年模式", shadowOf(tip).getTitle().toString());
    }

    @Test
    public void skipTipsOnceOnEachHomeScreen() throws Exception {
        AccountUtils.setRestrictedMode(true);
        launch(new Intent());
        home.findViewById(R.id.tv_ad_pic).performClick();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        launch(new Intent()); // the first screen closes with its tip up
        TestServer.forgetLastTap();
        home.findViewById(R.id.tv_ad_pic).performClick();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, tip);
        // Confirming closes the tip. The countdown ending afterwards must not open another, so the
        // latest dialog is still this one.
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(3000); // the countdown's end shows no second tip
        assertSame(tip, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(tip.isShowing());
    }

    @Test
    public void splashSkipHidesAndPictureOpensItsTarget() throws Exception {
        launch(new Intent());
        View ad = home.findViewById(R.id.rl_ad);
        View picture = home.findViewById(R.id.iv_ad_pic);
        picture.performClick(); // no target kept
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertEquals(View.VISIBLE, ad.getVisibility());
        // 600 ms between clicks keeps each click clear of the tap guard.
        idle(600);
        home.findViewById(R.id.tv_ad_pic).performClick();
        assertEquals(View.GONE, ad.getVisibility());
        idle(600);
        // The picture's tag holds its target link; a showself room link starts AudioShowActivity
        // with roomid 7.
        picture.setTag("showself://room?roomid=7");
        picture.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(AudioShowActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("roomid", 0));
    }

    @Test
    public void eachTabShowsItsOwnPageKeptForTheNextVisit() throws Exception {
        launch(new Intent());
        Class<?>[] pages = {LiveShowsTuTuFragment.class, RankingListTuTuFragment.class,
                ArmyTuTuFragment.class, RechargeTuTuFragment.class, CardOwnTuTuFragment.class};
        Fragment[] first = new Fragment[5];
        // Two rounds: the first records each tab's fragment and the second checks that the same
        // instance comes back, so pages are kept, not recreated.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 5; i++) {
                tap(i);
                assertTrue(pages[i].isInstance(page()));
                // currentFragment must always be the page in the container.
                assertSame(page(), home.currentFragment);
                assertTrue(home.findViewById(TABS[i]).isSelected());
                if (round == 1) assertSame(first[i], page());
                first[i] = page();
            }
        }
    }

    @Test
    public void fastSecondTapAndTapOnSelectedTabDoNothing() throws Exception {
        launch(new Intent());
        tap(4);
        Fragment me = page();
        TextView nickname = home.findViewById(R.id.tv_card_me_nickname);
        assertTrue(TestServer.await(() -> "兔兔小白".contentEquals(nickname.getText())));
        home.findViewById(TABS[1]).performClick(); // within 500 ms of the last tap
        idle(0);
        assertSame(me, page());
        // The ignored tap leaves tab 1 unselected and the card page in place.
        assertFalse(home.findViewById(TABS[1]).isSelected());
        nickname.setText("");
        tap(4); // a kept 我 page reloads its card when shown again, not when tapped while shown
        settle();
        assertSame(me, page());
        // The blanked nickname is still blank after settling, so no reload happened.
        assertEquals("", nickname.getText().toString());
    }

    @Test
    public void restrictedModeOnlyTipsOnRechargeAndMe() throws Exception {
        AccountUtils.setRestrictedMode(true);
        launch(new Intent());
        // Tabs 3 and 4 are refused while restricted: a toast shows, and the live tab stays
        // selected and shown.
        for (int tab : new int[]{3, 4}) {
            tap(tab);
            assertEquals("青少年模式下暂不可用", ShadowToast.getTextOfLatestToast());
            assertTrue(page() instanceof LiveShowsTuTuFragment);
            assertTrue(home.findViewById(TABS[0]).isSelected());
        }
        AccountUtils.setRestrictedMode(false); // the flag is read at each tap
        tap(3);
        assertTrue(page() instanceof RechargeTuTuFragment);
    }

    private AlertDialog pressBack() {
        // dispatchKeyEvent returns true when back is handled by opening the exit dialog, which is
        // then the latest AlertDialog.
        assertTrue(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void backKeyAsksThenCancelStaysAndConfirmGoesHome() throws Exception {
        launch(new Intent());
        AlertDialog dialog = pressBack();
        assertEquals(app.getString(R.string.shutdown_alert1), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        // Confirming starts the system home screen with CATEGORY_HOME and finishes the activity.
        pressBack().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitTextFallsBackByUserTypeWithoutConfig122() throws Exception {
        UserInfo user = UserStore.getUserInfo(app);
        // User type 2 with no config 122 gives shutdown_alert2, where the default user got
        // shutdown_alert1.
        user.setUserType(2);
        UserStore.saveUserInfo(app, user);
        launch(new Intent());
        assertEquals(app.getString(R.string.shutdown_alert2), shadowOf(pressBack()).getMessage().toString());
    }

    @Test
    public void pushBroadcastShowsMeBadgeExactlyWhileANoticeIsUnread() throws Exception {
        launch(new Intent());
        // The badge is the tv_msg view inside the fifth tab.
        TextView badge = home.findViewById(TABS[4]).findViewById(R.id.tv_msg);
        idle(1000);
        assertEquals(View.GONE, badge.getVisibility());
        // The badge follows the notice. A non-null unread notice plus a message broadcast shows
        // it; a null notice plus the other broadcast hides it.
        SessionManager.getInstance().setUnreadNotice("{\"type\":1,\"content\":\"你有一条新消息\"}");
        app.sendBroadcast(new Intent(AppInfo.ACTION_RECEIVE_MESSAGE));
        idle(0);
        assertEquals(View.VISIBLE, badge.getVisibility());
        SessionManager.getInstance().setUnreadNotice(null);
        app.sendBroadcast(new Intent("com.lehai.receive_openfiremsg"));
        idle(0);
        assertEquals(View.GONE, badge.getVisibility());
    }

    /**
     * The stored news entries share a page path and a closeable flag, and differ only in location
     * and expiry.
     */
    private static JSONObject news(String location, long expire) throws Exception {
        return new JSONObject().put("location", location).put("expiretime", expire)
                .put("h5url", "/h5/news.html").put("closeable", true);
    }

    /**
     * Returns the keys left in the stored news JSON, showing which entries have not yet been shown
     * or dropped.
     */
    private HashSet<String> storedNews() throws Exception {
        HashSet<String> keys = new HashSet<>();
        for (Iterator<String> it = new JSONObject(UserStore.getNewsJson()).keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }

    @Test
    public void newsEventShowsStoredHallNewsOneAfterAnother() throws Exception {
        launch(new Intent());
        idle(3000); // the splash ad is over
        // Expiry is in seconds, so the current time is divided by 1000. old expired ten seconds
        // ago; the rest expire in ten minutes.
        long now = System.currentTimeMillis() / 1000;
        UserStore.saveNewsJson(new JSONObject().put("old", news("hall", now - 10))
                .put("room", news("room", now + 600)).put("n1", news("all", now + 600))
                .put("n2", news("hall", now + 600)).toString());
        tap(1);
        EventBus.getDefault().post(new NewsEvent()); // only the live tab shows news
        assertFalse(NotificationDialog.getInstance().isShowing());
        tap(0);
        EventBus.getDefault().post(new NewsEvent());
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(NotificationDialog.getInstance().isShowing());
        // After the first popup, old (expired) and n1 (location all) are gone. n2 waits, and the
        // room entry is never shown here.
        assertEquals(new HashSet<>(Arrays.asList("room", "n2")), storedNews());
        first.findViewById(R.id.iv_close).performClick();
        idle(0);
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        // Closing the first popup shows the next hall entry, n2, leaving only room stored.
        assertEquals(new HashSet<>(Arrays.asList("room")), storedNews());
        second.findViewById(R.id.iv_close).performClick();
        idle(0);
        assertFalse(NotificationDialog.getInstance().isShowing());
    }

    @Test
    public void customUrlOpensItsTargetElseRoomIdEntersTheRoom() throws Exception {
        // With both extras the custom_url wins: only one activity starts, for room 12 from the
        // link.
        launch(new Intent().putExtra("custom_url", "showself://room?roomid=12").putExtra("roomId", 5));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(12, started.getIntExtra("roomid", 0));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        launch(new Intent().putExtra("roomId", 5));
        started = shadowOf(home).getNextStartedActivity();
        assertEquals(AudioShowActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(5, started.getIntExtra("roomid", 0));
    }

    @Test
    public void newIntentPicksTheTabAndTheLiveTag() throws Exception {
        launch(new Intent());
        ViewPager pager = home.findViewById(R.id.pager);
        assertTrue(TestServer.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 3));
        // to=liveshow with tag_id 4 selects that tag's pager page once 250 ms have been idled.
        controller.newIntent(new Intent().putExtra("to", "liveshow").putExtra("tag_id", "4"));
        idle(250);
        assertEquals("颜值", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
        // a tag id for a tab other than the live list leaves that tab as it is
        controller.newIntent(new Intent().putExtra("to", "board").putExtra("tag_id", "3"));
        idle(250);
        assertTrue(page() instanceof RankingListTuTuFragment);
        assertTrue(home.findViewById(TABS[1]).isSelected());
    }

    @Test
    public void shareSettingsAreStoredAndVersionCheckTellsOfNewVersion() throws Exception {
        launch(new Intent());
        // Share settings arrive in user_store as share_settings_N entries; the first holds a JSON
        // array of length 2.
        SharedPreferences prefs = app.getSharedPreferences("user_store", 0);
        assertTrue(TestServer.await(() -> prefs.contains("share_settings_1") && prefs.contains("share_settings_4")));
        assertEquals(2, new JSONArray(prefs.getString("share_settings_1", null)).length());
        // Launch also starts ShowselfService. It is run by hand here because Robolectric only
        // records started services.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ShowselfService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ShowselfService.class, service).create().startCommand(0, 1);
        assertTrue(TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The service's version check shows the new-version dialog.
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void resultsReachTheCurrentTabsPage() throws Exception {
        launch(new Intent());
        tap(4);
        TextView nickname = home.findViewById(R.id.tv_card_me_nickname);
        assertTrue(TestServer.await(() -> "兔兔小白".contentEquals(nickname.getText())));
        nickname.setText("");
        // Request code 666 with RESULT_OK reaches the current tab's page, which reloads the card
        // and restores the nickname.
        shadowOf(home).callOnActivityResult(666, Activity.RESULT_OK, null); // back from the profile page
        assertTrue(TestServer.await(() -> "兔兔小白".contentEquals(nickname.getText())));
    }
}
