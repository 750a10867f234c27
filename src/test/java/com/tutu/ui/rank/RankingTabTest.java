/*
 * Drives the home activity's second bottom tab under Robolectric and checks the ranking UI against
 * replies the tests fetch from TestServer themselves, so the expected names, ids and counts come
 * from the server rather than from constants. Board definitions become top tabs, each board's
 * pager holds one page per sub-board, and each list page puts the first three places in a header
 * and the rest in ListView rows. Every test must call open() first: it signs in, builds the
 * activity, taps the tab and stores the "board" fragment in rank, from which page() and
 * loadedList() walk the two nested ViewPagers to the list shown. Two tests point
 * HostConfig.apiBaseUrl at a local HttpServer through serve(), and stopFake() puts it back after
 * each test.
 */
package com.tutu.ui.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alsania.image.LevelIconUtils;
import com.alsania.net.HostConfig;
import com.alsania.packagetype.tutu.ui.activity.HomeTuTuActivity;
import com.alsania.packagetype.tutu.ui.view.RankingListCategoryTabIndicator;
import com.alsania.ui.CardActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.sun.net.httpserver.HttpServer;
import com.tutu.ui.R;
import com.tutu.ui.TestServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The ranking tab (排行) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class RankingTabTest {

    /**
     * Request paths of the rank definition and of one list page; the tests post to them through
     * TestServer to learn what the app should show.
     */
    private static final String DEF = "/v2/homepage/ranks/rankDef";
    private static final String INFO = "/v2/homepage/ranks/rankInfo";
    private HomeTuTuActivity activity;
    /**
     * The fragment tagged "board" that open() looks up; page() and loadedList() start every search
     * from it.
     */
    private Fragment rank;
    /**
     * Set only by serve(); stopFake() takes null here to mean the API base was never swapped.
     */
    private HttpServer fake;
    /**
     * The API base that serve() replaced, which stopFake() restores so later tests reach
     * TestServer again.
     */
    private String api;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void boardsBecomeTopTabsEachWithItsSubBoardPages() throws Exception {
        open();
        // The same definition the app fetched, so the expected tab count and names follow whatever
        // the server holds.
        JSONArray boards = TestServer.post(DEF, "").getJSONArray("boards");
        ViewGroup titles = (ViewGroup) ((ViewGroup) rank.getView().findViewById(R.id.tabs)).getChildAt(0);
        // Titles are added only after the reply is handled, so this waits until the strip holds
        // one title per board.
        assertTrue(TestServer.await(() -> titles.getChildCount() == boards.length()));
        for (int i = 0; i < boards.length(); i++) {
            assertEquals(boards.getJSONObject(i).getString("name"), ((TextView) titles.getChildAt(i)).getText().toString());
            // Clicking a title switches the outer pager, so page(rank, R.id.pager) below returns
            // this board's fragment.
            titles.getChildAt(i).performClick();
            JSONArray subs = boards.getJSONObject(i).getJSONArray("subboards");
            Fragment board = page(rank, R.id.pager);
            ViewGroup subTitles = (ViewGroup) board.getView().findViewById(R.id.ll_tab_container);
            for (int j = 0; j < subs.length(); j++) {
                assertEquals(subs.getJSONObject(j).getString("name"), ((TextView) subTitles.getChildAt(j)).getText().toString());
            }
            // The first sub-board's list page is created after the board page, so this polls until
            // the inner pager's current page exists.
            assertTrue(TestServer.await(() -> page(board, R.id.pagers) != null));
            Fragment list = page(board, R.id.pagers);
            // The list page is built for the clicked board and its first sub-board: a board with
            // id 35 whose first sub-board has id 1 gives category 35 and subcategory 1.
            assertEquals(boards.getJSONObject(i).getInt("id"), list.getArguments().getInt("category"));
            assertEquals(subs.getJSONObject(0).getInt("id"), list.getArguments().getInt("subcategory"));
        }
    }

    @Test
    public void headerTakesTheTopThreeRowsTheRestAndArrowsOpenSubRanks() throws Exception {
        open();
        View list = openBoard(35, 0);
        // First page (start 0) of sub-board 1 of board 35, the page the list shows.
        JSONArray items = items(35, 1, 0);
        assertEquals(nickname(items, 0), text(list, R.id.tv_first_name));
        assertEquals(nickname(items, 1), text(list, R.id.tv_second_name));
        assertEquals(nickname(items, 2), text(list, R.id.tv_third_name));
        // The second place's count is shown with the suffix 个, e.g. a count of 12 reads "12个".
        assertEquals(items.getJSONObject(1).getJSONObject("topitem").getLong("count") + "个", text(list, R.id.tv_gift2));
        JSONObject fourth = items.getJSONObject(3).getJSONObject("topitem");
        // With a full page of 20, loadedList(17) leaves three places in the header, so ListView
        // child 1 is the fourth item; texts() returns its row's labels in view order: rank,
        // nickname, count.
        assertEquals(Arrays.asList("4", fourth.getString("nickname"), String.valueOf(fourth.getLong("count"))),
                texts(((ListView) list.findViewById(R.id.lv_notification_follow)).getChildAt(1), new ArrayList<>()));

        View subRanks = list.findViewById(R.id.ll_sub_rank);
        // The first arrow toggles the sub-rank panel: the first click shows it with the first
        // place's sub-items, the second click hides it.
        list.findViewById(R.id.rl_arrow1).performClick();
        assertEquals(View.VISIBLE, subRanks.getVisibility());
        assertEquals(items.getJSONObject(0).getJSONArray("subitems").getJSONObject(0).getString("nickname"),
                text(list, R.id.tv_sub_user_name1));
        list.findViewById(R.id.rl_arrow1).performClick();
        assertEquals(View.GONE, subRanks.getVisibility());

        // The weekly sub-board (subtype 2) of a gift board opens its sub-ranks from the gifts only.
        ((ViewGroup) page(rank, R.id.pager).getView().findViewById(R.id.ll_tab_container)).getChildAt(1).performClick();
        // The weekly list's row count comes from its own reply, less the three places in the
        // header.
        View weekly = loadedList(items(35, 2, 0).length() - 3);
        assertEquals(View.GONE, weekly.findViewById(R.id.rl_arrows).getVisibility());
    }

    @Test
    public void tapsOpenTheUsersCardOrEnterTheRoom() throws Exception {
        open();
        View list = openBoard(3, 0);
        JSONArray items = items(3, 1, 0);
        // On board 3 a tap on the first place starts the audio room, passing the item's roomid as
        // the extra of the same name.
        list.findViewById(R.id.rl_rank1).performClick();
        assertStarted(AudioShowActivity.class, "roomid", items.getJSONObject(0));
        ((ListView) list.findViewById(R.id.lv_notification_follow)).getChildAt(1).performClick();
        assertStarted(AudioShowActivity.class, "roomid", items.getJSONObject(3));

        // Reopens on board 35 and shows the first place's sub-ranks, so the first sub-rank image
        // is shown before it is tapped.
        list = openBoard(35, 0);
        list.findViewById(R.id.rl_arrow1).performClick();
        list.findViewById(R.id.fl_sub_rank_img1).performClick();
        JSONObject fan = items(35, 1, 0).getJSONObject(0).getJSONArray("subitems").getJSONObject(0);
        // Guards the fixture: a sub-item of type 2 is the case checked here, which opens
        // CardActivity with the sub-item's uid as extra id.
        assertEquals(2, fan.getInt("type"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(fan.getInt("uid"), intent.getIntExtra("id", 0));
    }

    @Test
    public void emptyImageModeShowsOnlyTheImage() throws Exception {
        // Runs before the database is opened; OPEN_READWRITE without CREATE_IF_NECESSARY fails
        // when config_tables.db does not exist yet.
        LevelIconUtils.getRankEmptyImageUrl();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("config_tables.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Sets the rank.empty.image constant, the case in which the tab shows only that image.
        db.execSQL("UPDATE constants SET value = ? WHERE key = 'rank.empty.image'", new Object[]{"{server}/static/rank_empty.png"});
        db.close();
        open();
        ImageView image = (ImageView) rank.getView().findViewById(R.id.iv_rank_list_empty);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The image is fetched, so its drawable appears only after the download completes.
        assertTrue(TestServer.await(() -> image.getDrawable() != null));
        // In this mode no board pager or tab titles are set up at all.
        assertNull(((ViewPager) rank.getView().findViewById(R.id.pager)).getAdapter());
        assertEquals(0, ((ViewGroup) ((ViewGroup) rank.getView().findViewById(R.id.tabs)).getChildAt(0)).getChildCount());
    }

    @Test
    public void endOfTheListLoadsTheNextPageAndPullDownReloadsTheFirst() throws Exception {
        open();
        View list = openBoard(3, 0);
        // Two pages of 20, requested at start 0 and 20; their total less the three header places
        // is the row count once both have loaded.
        int all = items(3, 1, 0).length() + items(3, 1, 20).length();
        ListView listView = (ListView) list.findViewById(R.id.lv_notification_follow);
        View end = list.findViewById(R.id.tv_loading_more);
        // Hidden while only the first page is loaded.
        assertEquals(View.GONE, end.getVisibility());
        // Flinging to the bottom makes the list request the next page.
        listView.fling(20000);
        loadedList(all - 3);
        assertEquals(View.VISIBLE, end.getVisibility());

        listView.setSelection(0);
        // Waits until the list is back at its top, where a pull-down goes to the refresh layout;
        // the result is not asserted.
        TestServer.await(() -> !listView.canScrollVertically(-1));
        View refresh = list.findViewById(R.id.refresh_notification_follow);
        long t = SystemClock.uptimeMillis();
        // One gesture, every event with down time and event time t: x stays at 100 while y goes
        // 100, 200, 500 and is released at 500, a 400-pixel pull downward.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}}) {
            // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState, in that
            // order.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        // The reload fetches only the first page again: 20 items, 17 rows below the header.
        loadedList(17);
        assertEquals(View.GONE, end.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void subTabLabelsAreDrawnAsSolidText() {
        RankingListCategoryTabIndicator indicator = new RankingListCategoryTabIndicator(RuntimeEnvironment.getApplication());
        // The two labels start at x 10 and 110.
        indicator.setLabels("日榜", "周榜", 10, 110);
        // Lays the view out at 220 by 60, so its vertical centre is y = 30.
        indicator.layout(0, 0, 220, 60);
        Bitmap drawn = Bitmap.createBitmap(220, 60, Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(drawn));
        // the same labels in solid text of the tab's colour and size, centred the same way
        Paint solid = new Paint();
        solid.setAntiAlias(true);
        solid.setColor(indicator.getResources().getColor(R.color.tutu_rank_sub_tab_text_color));
        solid.setTextSize(DensityUtils.dp2px(14f));
        Paint.FontMetrics metrics = solid.getFontMetrics();
        // Baseline that centres the text's top-to-bottom box on y = 30; with top -13 and bottom 4
        // it is 30 + 17 / 2 - 4 = 34.5, cast to 34.
        int baseline = (int) (30 + (metrics.bottom - metrics.top) / 2.0F - metrics.bottom);
        Bitmap expected = Bitmap.createBitmap(220, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(expected);
        canvas.drawText("日榜", 10, baseline, solid);
        canvas.drawText("周榜", 110, baseline, solid);
        // sameAs compares size, config and every pixel, so a gradient, stroke or shifted label in
        // the drawn tab fails the test.
        assertTrue(drawn.sameAs(expected));
    }

    @Test
    public void failedBoardLoadShowsTheServersMessage() throws Exception {
        // The definition fails with status -1, so the list reply is never used; the toast must
        // carry the server's own message.
        serve("{\"statuscode\": -1, \"message\": \"榜单维护中\"}", "{\"statuscode\": 0}");
        assertTrue(TestServer.await(() -> "榜单维护中".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void boardWithFewerThanThreeGroups() throws Exception {
        // One user reused for both places, the second with its nickname replaced.
        String user = "{\"type\": 2, \"uid\": 7001, \"nickname\": \"甲\", \"count\": 9}";
        // A single board with two sub-boards, and every list request answers two items, fewer than
        // the three header places.
        serve("{\"statuscode\": 0, \"boards\": [{\"id\": 35, \"type\": 2, \"name\": \"明星榜\", \"subboards\": "
                        + "[{\"id\": 1, \"name\": \"日榜\"}, {\"id\": 2, \"name\": \"周榜\"}]}]}",
                "{\"statuscode\": 0, \"items\": [{\"topitem\": " + user + "}, {\"topitem\": " + user.replace("甲", "乙") + "}]}");
        // Both items fit in the header, so zero rows; loadedList(0) then only needs the header
        // laid out.
        View list = loadedList(0);
        assertTrue(TestServer.await(() -> "乙".equals(text(list, R.id.tv_second_name))));
        // The missing third place is shown as an empty name.
        assertEquals("", text(list, R.id.tv_third_name));
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_loading_more).getVisibility());
        // Tapping the empty third place must start no activity.
        list.findViewById(R.id.rl_rank3).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Opens the tab against a server that answers the rank definition and every rank list so. */
    private void serve(String def, String info) throws Exception {
        // Port 0 lets the system pick a free port, read back below through getAddress().
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", exchange -> {
            // Any path other than the definition gets the list reply, so every list request,
            // whatever its category or start, reads the same items.
            byte[] body = (exchange.getRequestURI().getPath().equals(DEF) ? def : info).getBytes("UTF-8");
            // The body length is sent as the content length, so the client reads the body exactly.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fake.start();
        // Saves the real base first, then swaps it before open() so the activity's requests reach
        // this server.
        api = HostConfig.apiBaseUrl;
        HostConfig.apiBaseUrl = "http://127.0.0.1:" + fake.getAddress().getPort();
        open();
    }

    @After
    public void stopFake() {
        // Runs only when serve() ran, leaving the base alone for tests that used TestServer.
        if (fake != null) {
            HostConfig.apiBaseUrl = api;
            fake.stop(0);
        }
    }

    private void open() throws Exception {
        // Signs in before the activity is built, so it starts signed in.
        TestServer.signIn(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(HomeTuTuActivity.class).setup().get();
        TestServer.forgetLastTap();
        activity.findViewById(R.id.home_bottom_tab2).performClick();
        TestServer.await(() -> true);
        // The ranking page is added to the home screen under the tag "board".
        rank = activity.getSupportFragmentManager().findFragmentByTag("board");
    }

    /** Taps the top tab of the board with that id and returns its sub-board's list once loaded. */
    private View openBoard(int id, int sub) throws Exception {
        // The definition is fetched again to map the board id to its title position.
        JSONArray boards = TestServer.post(DEF, "").getJSONArray("boards");
        ViewGroup titles = (ViewGroup) ((ViewGroup) rank.getView().findViewById(R.id.tabs)).getChildAt(0);
        assertTrue(TestServer.await(() -> titles.getChildCount() == boards.length()));
        for (int i = 0; i < boards.length(); i++) {
            // Clicks only the title whose board id matches; with no match nothing is clicked and
            // the wait below checks whatever page is current.
            if (boards.getJSONObject(i).getInt("id") == id) titles.getChildAt(i).performClick();
        }
        // 17 rows is a full first page of 20 less the three header places, so this expects that
        // sub-board to have at least 20 items.
        return loadedList(17);
    }

    /** The list page shown, once it shows that many rows below the header. */
    private View loadedList(int rows) throws Exception {
        assertTrue(TestServer.await(() -> {
            // The outer pager's current page is the board, whose inner pager's current page is the
            // list fragment.
            Fragment list = page(page(rank, R.id.pager), R.id.pagers);
            // Any level may not exist yet while polling, so each null gives null and the condition
            // stays false.
            ListView view = list == null || list.getView() == null ? null : (ListView) list.getView().findViewById(R.id.lv_notification_follow);
            // The wrapped adapter counts only item rows, leaving out header and footer views.
            return view != null && ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getCount() == rows
                    && view.getChildCount() > Math.min(rows, 1);
        }));
        // Resolved again after the wait, since the earlier lookup lived only inside the polled
        // condition.
        return page(page(rank, R.id.pager), R.id.pagers).getView();
    }

    private static Fragment page(Fragment parent, int pagerId) {
        // Null when the parent or its view is not there yet, so polled conditions can call this
        // safely.
        if (parent == null || parent.getView() == null) return null;
        ViewPager pager = (ViewPager) parent.getView().findViewById(pagerId);
        // Pages are looked up by the FragmentPagerAdapter tag "android:switcher:<pager id>:<item
        // id>", which matches the current position only while item ids equal positions.
        return parent.getChildFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + pager.getCurrentItem());
    }

    private void assertStarted(Class<?> page, String key, JSONObject item) throws Exception {
        // getNextStartedActivity consumes the intent, so each call checks the next start only.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // The expected value is the item's topitem field under the same key as the extra; an
        // absent extra reads 0.
        assertEquals(item.getJSONObject("topitem").getInt(key), intent.getIntExtra(key, 0));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth first, each view before its children, so the texts come in layout order.
     */
    private static List<String> texts(View view, List<String> found) {
        if (view instanceof TextView) found.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static String nickname(JSONArray items, int i) throws Exception {
        return items.getJSONObject(i).getJSONObject("topitem").getString("nickname");
    }

    /**
     * One page of 20 items from start, with the category and subcategory given.
     */
    private static JSONArray items(int category, int sub, int start) throws Exception {
        return TestServer.post(INFO, "category=" + category + "&subcategory=" + sub + "&startindex=" + start + "&recordnum=20")
                .getJSONArray("items");
    }
}
