/*
 * Checks the me tab's own card and other users' cards against the replacement server: the shown
 * profile, counts and achievement panels, the screens each tap opens with their extras, following
 * and unfollowing, and the reloads triggered by tab switches, new intents and activity results.
 * Each test signs in user 1001 first; meTab launches the home screen on the fifth tab and card
 * launches a card for a given uid, and both wait through awaitLoaded until the nickname and an
 * achievement panel show. Taps are checked through Robolectric's record of started activities, and
 * waits go through TestServer.await, which drains the main looper while the app's requests finish.
 */
package com.tutu.ui.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alsania.domain.UserInfo;
import com.alsania.fragment.SettingFragment;
import com.alsania.image.LevelIconUtils;
import com.alsania.net.ApiPaths;
import com.alsania.packagetype.tutu.ui.activity.HomeTuTuActivity;
import com.alsania.packagetype.tutu.ui.fragment.CardOwnTuTuFragment;
import com.alsania.ui.CardActivity;
import com.alsania.ui.FragmentContainerActivity;
import com.alsania.ui.FriendActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.JoinTeamGroupActivity;
import com.alsania.ui.MessageActivity;
import com.alsania.ui.MotoringMoreActivity;
import com.alsania.ui.ProfileActivity;
import com.alsania.ui.ServiceCenterActivity;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.ui.WardMoreActivity;
import com.alsania.ui.activity.card.CardMedalMoreActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.ui.relation.RelationPraseActivity;
import com.alsania.utils.UserStore;
import com.tutu.ui.R;
import com.tutu.ui.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The me tab (我) and the user card against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

    /**
     * Kept by meTab so theCardReloads can deliver a new intent to the same home activity it
     * launched.
     */
    private ActivityController<HomeTuTuActivity> controller;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void signIn() {
        TestServer.signIn(RuntimeEnvironment.getApplication());
    }

    /** The home screen on the me tab, once the card and its panels have loaded. */
    private HomeTuTuActivity meTab() throws Exception {
        controller = Robolectric.buildActivity(HomeTuTuActivity.class).setup();
        HomeTuTuActivity home = controller.get();
        tab(home, R.id.home_bottom_tab5);
        awaitLoaded(home);
        return home;
    }

    private static void tab(Activity home, int id) throws Exception {
        // 600 ms of looper time run first so work left from setup or an earlier tab settles; the
        // tap guard is then reset so this tap is not dropped as too fast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestServer.forgetLastTap();
        home.findViewById(id).performClick();
    }

    private static CardActivity card(int uid) throws Exception {
        // The uid goes in as the int extra "id"; setup takes the card through resume, which starts
        // its loading.
        CardActivity card = Robolectric.buildActivity(CardActivity.class, new Intent().putExtra("id", uid)).setup().get();
        awaitLoaded(card);
        return card;
    }

    /** Waits for the card (1004) and its achievement panels (20016). */
    private static void awaitLoaded(Activity a) throws Exception {
        // Loaded means a non-empty nickname and a visible wealth or flower panel; blankNickname
        // clears the first half so a reload can be awaited, and a card that never shows a panel
        // fails after await's 10 s.
        assertTrue(TestServer.await(() -> text(a, R.id.tv_card_me_nickname).length() > 0
                && (shown(a, R.id.rl_user_card_achievement_wealth) || shown(a, R.id.rl_user_card_achievement_flower))));
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Taps the view and returns the screen it opened, checking its class. */
    private static Intent open(Activity a, int id, Class<?> screen) {
        // The started intent is consumed; a tap that starts nothing gives null and the
        // getComponent call throws.
        a.findViewById(id).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void blankNickname(Activity a) {
        ((TextView) a.findViewById(R.id.tv_card_me_nickname)).setText("");
    }

    @Test
    public void ownCardShowsTheUserAndAchievementPanels() throws Exception {
        HomeTuTuActivity home = meTab();
        assertEquals("兔兔小白", text(home, R.id.tv_card_me_nickname));
        assertEquals("ID: 881001", text(home, R.id.tv_user_id));
        assertEquals(Arrays.asList("2", "2", "12"), Arrays.asList(text(home, R.id.tv_follow_number),
                text(home, R.id.tv_fans_number), text(home, R.id.tv_support_number)));
        // wealth 58000 is grade 7, 6000 short of 64000 and 60% of the way from 49000; flower 3200
        // is 800 short of 4000; no star.
        View wealth = home.findViewById(R.id.rl_user_card_achievement_wealth);
        assertEquals("还差6000乐币", text(wealth, R.id.tv_card_user_gap));
        TextView bar = wealth.findViewById(R.id.tv_card_user_progress);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The expected maximum width is the background's layout width times 0.6, truncated by the
        // int cast; e.g. a width of 300 gives 180.
        assertEquals((int) (wealth.findViewById(R.id.tv_card_user_progress_bg).getLayoutParams().width * 0.6), bar.getMaxWidth());
        View flower = home.findViewById(R.id.rl_user_card_achievement_flower);
        assertEquals(View.VISIBLE, flower.getVisibility());
        assertEquals("还差800鲜花", text(flower, R.id.tv_card_user_gap));
        assertEquals(View.GONE, home.findViewById(R.id.rl_user_card_achievement_star).getVisibility());
    }

    @Test
    public void ownCardOpensItsScreens() throws Exception {
        HomeTuTuActivity home = meTab();
        // Settings opens in the generic fragment container, which gets the fragment's class name
        // as the "className" extra.
        assertEquals(SettingFragment.class.getName(),
                open(home, R.id.iv_setting, FragmentContainerActivity.class).getStringExtra("className"));
        // The friend screen's "tab" extra picks the list: 1 for follows, 2 for fans, and fans of
        // one's own card also get isMe true.
        assertEquals(1, open(home, R.id.ll_follow, FriendActivity.class).getIntExtra("tab", 0));
        Intent fans = open(home, R.id.ll_fans, FriendActivity.class);
        assertEquals(2, fans.getIntExtra("tab", 0));
        assertTrue(fans.getBooleanExtra("isMe", false));
        // The support count opens the relation screen for the signed-in uid 1001.
        assertEquals(1001, open(home, R.id.ll_support, RelationPraseActivity.class).getIntExtra("userId", 0));
        open(home, R.id.tv_me_message, MessageActivity.class);
        assertEquals("客服中心", open(home, R.id.tv_me_service_center, ServiceCenterActivity.class)
                .getCharSequenceExtra("title").toString());
        // The props reply is kept for the medal, ward and car screens.
        Intent medals = open(home, R.id.tv_me_medal, CardMedalMoreActivity.class);
        assertEquals(2, medals.getIntExtra("user_medal_num", 0));
        assertEquals(4, ((ArrayList<?>) medals.getSerializableExtra("user_list")).size());
        assertEquals(1, ((ArrayList<?>) open(home, R.id.tv_me_ward, WardMoreActivity.class).getSerializableExtra("list")).size());
        assertEquals(1, ((ArrayList<?>) open(home, R.id.tv_me_car, MotoringMoreActivity.class).getSerializableExtra("list")).size());
        assertEquals(501, open(home, R.id.tv_me_army, TeamPersonActivity.class).getIntExtra("jid", 0));
        assertEquals(1001, open(home, R.id.iv_card_me_avatar, ProfileActivity.class).getIntExtra("id", 0));
        // The wealth panel links to the level page with grade=6 and count=6000, the same gap the
        // panel shows as text.
        assertTrue(open(home, R.id.rl_user_card_achievement_wealth, HtmlDisplayActivity.class)
                .getStringExtra("url").contains("moneyLevel.html?grade=6&count=6000"));
    }

    @Test
    public void anotherUsersCardHasTheChatAndFollowBar() throws Exception {
        CardActivity card = card(1002); // followed by the test user: relation 2
        assertEquals(View.VISIBLE, card.findViewById(R.id.rl_card_bottom).getVisibility());
        assertEquals("已关注", text(card, R.id.tv_follow));
        Intent chat = open(card, R.id.tv_private_letter, ChatActivity.class);
        assertEquals(1002, chat.getIntExtra("fuid", 0));
        assertEquals("小鹿乱撞", chat.getStringExtra("fnickname"));
        card.findViewById(R.id.tv_follow).performClick();
        // The latest alert dialog is the unfollow question; its negative button leaves the
        // relation as it was, so the text stays 已关注.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要取消关注吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("已关注", text(card, R.id.tv_follow));
    }

    /** Taps 关注 (confirming the unfollow question when one comes) and waits for the text. */
    private static void follow(CardActivity card, String question, String after) throws Exception {
        // The question is taken as the latest alert dialog, so a dialog left from an earlier step
        // would be found if this tap showed none; the caller resets the shadow first for that
        // reason.
        card.findViewById(R.id.tv_follow).performClick();
        if (question != null) {
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(question, shadowOf(ask).getMessage().toString());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The new text only appears after the server replies, so it is awaited rather than checked
        // at once.
        assertTrue(TestServer.await(() -> after.equals(text(card, R.id.tv_follow))));
    }

    @Test
    public void followAndUnfollowMoveTheRelation() throws Exception {
        // Clearing earlier dialogs lets the assertNull below prove that following asked nothing.
        ShadowAlertDialog.reset();
        CardActivity none = card(1005); // relation 0
        assertEquals("关注", text(none, R.id.tv_follow));
        follow(none, null, "已关注");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("已关注", text(card(1005), R.id.tv_follow)); // the server holds it
        follow(none, "确定要取消关注吗？", "关注");

        // A fan's card still shows 关注; following makes the relation mutual, 互相关注, and unfollowing
        // from there asks the plain question and returns to 关注, which a fresh card of 1004
        // confirms.
        CardActivity fan = card(1004); // follows the test user: relation 1
        assertEquals("关注", text(fan, R.id.tv_follow));
        follow(fan, null, "互相关注");
        follow(fan, "确定要取消关注吗？", "关注");
        assertEquals("关注", text(card(1004), R.id.tv_follow));

        // Mutual (3) with a follow type of 2: the other warning, and its button keeps its text.
        card(1003).findViewById(R.id.tv_follow).performClick();
        // Only the question is checked; the dialog stays open and nothing is confirmed.
        assertEquals("你们是互相关注，确定要取消关注吗？",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void ownCardAgainstAnothers() throws Exception {
        CardActivity other = card(1002);
        // Another user's card hides the own-function block and shows a back button; its avatar
        // starts nothing and its follow list gets isMe false.
        assertEquals(View.GONE, other.findViewById(R.id.ll_me_function).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.iv_card_me_back).getVisibility());
        other.findViewById(R.id.iv_card_me_avatar).performClick();
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(!open(other, R.id.ll_follow, FriendActivity.class).getBooleanExtra("isMe", true));

        HomeTuTuActivity home = meTab();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_me_function).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rl_card_bottom).getVisibility());
        // Where the config says so, ward and car are web pages; the own ward page gets uid 0.
        LevelIconUtils.isWardWebEnabled();
        // Both switches are rows of the constants table in the app's config_tables.db;
        // OPEN_READWRITE does not create the file, so it must exist by now, and setting both
        // values to '1' makes the ward and car taps open web pages.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(home.getDatabasePath("config_tables.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE constants SET value = '1' WHERE key IN ('ward.web.enabled', 'car.web.enabled')");
        db.close();
        assertTrue(open(home, R.id.tv_me_ward, HtmlDisplayActivity.class).getStringExtra("url").contains("ward/index.html?uid=0&"));
        assertTrue(open(home, R.id.tv_me_car, HtmlDisplayActivity.class).getStringExtra("url").contains("car/index.html?uid=1001&"));

        // A user in no army joins one from the own card.
        UserInfo orange = new UserInfo();
        // With user 1005 stored, a new meTab's army entry opens the join screen instead of the
        // army page 501 that user 1001 gets.
        orange.setUid(1005);
        orange.setAccessToken("tok1005");
        UserStore.saveUserInfo(home, orange);
        open(meTab(), R.id.tv_me_army, JoinTeamGroupActivity.class);
    }

    @Test
    public void theCardReloads() throws Exception {
        HomeTuTuActivity home = meTab();
        // Leaving for tab 1 and coming back to tab 5 loads the card again.
        tab(home, R.id.home_bottom_tab1);
        tab(home, R.id.home_bottom_tab5);
        awaitLoaded(home);
        // Home's CardEvent.
        blankNickname(home);
        // newIntent reaches the same activity; with the nickname blanked, awaitLoaded passes only
        // once the card has been filled again.
        controller.newIntent(new Intent());
        awaitLoaded(home);
        // 666 reloads the card, 777 the props (which store the ward switch).
        Intent settings = open(home, R.id.iv_setting, FragmentContainerActivity.class);
        blankNickname(home);
        // Delivers RESULT_OK for the settings screen's request to the home activity, which reloads
        // the card.
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        awaitLoaded(home);
        UserInfo user = UserStore.getUserInfo(home);
        // The ward switch is set to 0 locally so that only a props reload can bring it back to 1,
        // which the await below detects.
        user.setWardSwitch(0);
        UserStore.saveUserInfo(home, user);
        Intent medals = open(home, R.id.tv_me_medal, CardMedalMoreActivity.class);
        shadowOf(home).receiveResult(medals, Activity.RESULT_OK, null);
        assertTrue(TestServer.await(() -> UserStore.getUserInfo(home).getWardSwitch() == 1));
        // 555 from another user's army page reloads the achievements.
        CardActivity other = card(1002);
        // The army page is opened from another user's card; its OK result with an empty intent
        // reloads the achievements, seen as the hidden wealth panel becoming visible again.
        Intent army = open(other, R.id.tv_me_army, TeamPersonActivity.class);
        View wealth = other.findViewById(R.id.rl_user_card_achievement_wealth);
        wealth.setVisibility(View.GONE);
        shadowOf(other).receiveResult(army, Activity.RESULT_OK, new Intent());
        assertTrue(TestServer.await(() -> wealth.getVisibility() == View.VISIBLE));
    }

    @Test
    public void achievementsForACardThatDidNotLoadAreIgnored() throws Exception {
        // Uid 9999 is unknown to the server, so the card shows the toast and never loads.
        CardActivity card = Robolectric.buildActivity(CardActivity.class, new Intent().putExtra("id", 9999)).setup().get();
        assertTrue(TestServer.await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast())));
        // A success reply for the achievement request is handed to the fragment directly; because
        // its card did not load, the fragment ignores it and the wealth panel stays gone.
        HashMap<Object, Object> reply = new HashMap<>();
        reply.put(ApiPaths.statusCodeKey, ApiPaths.statusFlag);
        reply.put("data", new JSONObject("{\"wealth_info\":{\"grade\":1}}"));
        ((CardOwnTuTuFragment) card.getSupportFragmentManager().findFragmentById(android.R.id.content)).onMessage(20016, reply, 0);
        assertEquals(View.GONE, card.findViewById(R.id.rl_user_card_achievement_wealth).getVisibility());
    }

    @Test
    public void countsShortenWith万And亿() {
        // The expected values show truncation rather than rounding: 12345 is 1.2345万 shown as
        // 1.2万, 99999999 stays below 1亿 as 9999万, and Integer.MAX_VALUE, 2147483647, shows as 21亿.
        CardOwnTuTuFragment card = CardOwnTuTuFragment.newInstance(1001, 1, true);
        assertEquals("9999", card.formatCount(9999));
        assertEquals("1.2万", card.formatCount(12345));
        assertEquals("10万", card.formatCount(100000));
        assertEquals("9999万", card.formatCount(99999999));
        assertEquals("1亿", card.formatCount(100000000));
        assertEquals("21亿", card.formatCount(Integer.MAX_VALUE));
    }
}
