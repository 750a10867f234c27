/*
 * Drives the army tab of the home screen against the replacement server and compares what each of
 * its four board pages shows with the reply the server gives to the same board request. Every test
 * starts through open, which signs in, launches the home activity and taps the third bottom tab;
 * the pages are child fragments of the tab's ViewPager, found by their pager tags. The app loads
 * boards on worker threads, so checks go through loadedPage and TestServer.await, which run the
 * main looper until the page holds a list of the expected length. board posts the form the app
 * sends, so expected and shown data come from the same server.
 */
package com.tutu.ui.army;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alsania.domain.event.ArmyEvent;
import com.alsania.net.ApiPaths;
import com.alsania.packagetype.tutu.ui.activity.HomeTuTuActivity;
import com.alsania.packagetype.tutu.ui.dialog.ArmyPopupDialog;
import com.alsania.packagetype.tutu.ui.fragment.ArmySubTuTuFragment;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.StatusBarUtils;
import com.tutu.ui.R;
import com.tutu.ui.TestServer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The army tab (军团) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class ArmyTabTest {

    private HomeTuTuActivity activity;
    /**
     * Both fields are set by open for each test; army is the fragment that the home activity adds
     * under the tag "message".
     */
    private Fragment army;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void fourPagesShowTheirBoardsOnPodiumAndRows() throws Exception {
        open();
        // The tab strip must carry one child per title of the string array, in the same order.
        String[] titles = activity.getResources().getStringArray(R.array.army_category);
        ViewGroup tabs = (ViewGroup) army.getView().findViewById(R.id.tb_army);
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        // Types 0 and 1 are army boards and 2 and 3 user boards: the centre podium shows the army
        // name with 战力值 for the first kind and the nickname with 贡献 for the second, while the
        // badge always carries the army name and level.
        for (int type = 0; type < 4; type++) {
            tabs.getChildAt(type).performClick();
            // The test fetches area 0 of the same type, the board the page loads first, so entry 0
            // is the one the centre podium place shows.
            JSONObject reply = board(type, 0);
            JSONArray list = reply.getJSONArray("armylist");
            JSONObject first = list.getJSONObject(0);
            View page = loadedPage(type, list.length()).getView();
            assertEquals(first.getString(type < 2 ? "armyname" : "nickname"),
                    text(page, R.id.textView_army_listview_first_name_center));
            ViewGroup badge = (ViewGroup) page.findViewById(R.id.layout_army_badge_center);
            assertEquals(first.getString("armyname"), ((TextView) badge.getChildAt(1)).getText().toString());
            assertEquals("Lv." + first.getInt("armylevel"), ((TextView) badge.getChildAt(2)).getText().toString());
            assertEquals((type < 2 ? "战力值：" : "贡献：") + first.getLong("convalue"),
                    text(page, R.id.textView_army_listview_first_center_contribution));
            // The top three entries live in the list's first child, the podium, so child 1 is the
            // row for entry 3; this needs at least four entries, which loadedPage also waits for.
            View row = ((ListView) page).getChildAt(1);
            assertEquals(String.valueOf(list.getJSONObject(3).getInt("rank")), text(row, R.id.textView_item_army_listview_left));
            // The page keeps the reply's area list, the same names the filter test later finds in
            // the dialog.
            assertEquals(reply.getJSONArray("arealist").length(), page(type).getAreaList().size());
        }
    }

    @Test
    public void tapsOpenTheArmyOrEnterTheRoomByBoardType() throws Exception {
        open();
        JSONArray armies = board(0, 0).getJSONArray("armylist");
        View page = loadedPage(0, armies.length()).getView();
        page.findViewById(R.id.layout_item_army_listvie_first_first).performClick();
        // getNextStartedActivity consumes the intent it returns, so each later call sees only what
        // the next tap started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeamPersonActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(armies.getJSONObject(0).getInt("id"), intent.getIntExtra("jid", 0));

        page.findViewById(R.id.rl_cheats).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtmlDisplayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("军团秘籍", intent.getStringExtra("title"));

        ((ViewPager) army.getView().findViewById(R.id.vp_army)).setCurrentItem(2);
        // After the pager moves to page 2, a user board: its rows and podium start the audio room
        // by the entry's roomid instead of an army screen, and row child 1 is again entry 3.
        JSONArray rooms = board(2, 0).getJSONArray("armylist");
        ((ListView) loadedPage(2, rooms.length()).getView()).getChildAt(1).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioShowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(rooms.getJSONObject(3).getInt("roomid"), intent.getIntExtra("roomid", 0));
        page(2).getView().findViewById(R.id.layout_item_army_listvie_first_first).performClick();
        assertEquals(rooms.getJSONObject(0).getInt("roomid"),
                shadowOf(activity).getNextStartedActivity().getIntExtra("roomid", 0));
    }

    @Test
    public void filterChoiceReloadsThePageAndClosingRestoresTheIcon() throws Exception {
        open();
        loadedPage(0, board(0, 0).getJSONArray("armylist").length());
        ImageView icon = (ImageView) army.getView().findViewById(R.id.imageView_army_title_right);
        // Opening the filter swaps the title icon to the close drawable while the dialog shows;
        // the end of the test checks that closing puts the open drawable back.
        tapFilter();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ArmyPopupDialog && dialog.isShowing());
        assertEquals(R.drawable.tutu_icon_army_title_close, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Area 1's reply gives the expected list; tapping the dialog view whose text is that
        // reply's second area name picks area 1 and reloads the page.
        JSONObject reply = board(0, 1);
        find(dialog.getWindow().getDecorView(), reply.getJSONArray("arealist").getString(1)).performClick();
        JSONArray list = reply.getJSONArray("armylist");
        View page = loadedPage(0, list.length()).getView();
        // The page records the chosen area by index, here 1, not by name.
        assertEquals(1, page(0).getAreaIndex());
        // loadedPage waits only on the list length, and the podium text can lag behind the data,
        // so the first name is awaited on its own.
        assertTrue(TestServer.await(() -> list.optJSONObject(0).optString("armyname")
                .equals(text(page, R.id.textView_army_listview_first_name_center))));
        // two armies: the third place of the board before shows empty and opens nothing
        assertEquals(2, list.length());
        assertEquals(list.getJSONObject(1).getString("armyname"), text(page, R.id.textView_army_listview_first_name_left));
        assertEquals("", text(page, R.id.textView_army_listview_first_name_right));
        assertEquals(View.GONE, page.findViewById(R.id.layout_army_badge_right).getVisibility());
        page.findViewById(R.id.layout_item_army_listvie_first_third).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Picking an area closes the dialog and returns the title icon to its open drawable.
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.tutu_icon_army_title_open, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void filterWithoutDataToastsAndWorksAgainOnceThePageHasLoaded() throws Exception {
        // The board path is a static used by the loads open starts; pointing it at a path the
        // server lacks leaves the tab without data, and finally restores it even if open throws,
        // so later loads and tests get the real board.
        String path = ApiPaths.getFamilyBoardPath;
        ApiPaths.getFamilyBoardPath = "serv_no_such_board.php";
        try {
            open();
        } finally {
            ApiPaths.getFamilyBoardPath = path;
        }
        tapFilter();
        // With no board data the filter only shows a toast and creates no dialog.
        assertEquals(activity.getString(R.string.army_dialog_nodata), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Back on the tab the pages load again, and the button serves the page now shown.
        tap(R.id.home_bottom_tab2);
        tap(R.id.home_bottom_tab3);
        // The filter is tried again only once page 0 holds the full area 0 board.
        loadedPage(0, board(0, 0).getJSONArray("armylist").length());
        tapFilter();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ArmyPopupDialog);
    }

    @Test
    public void armyEventsChangeTheTitleBar() throws Exception {
        open();
        View tag = army.getView().findViewById(R.id.textView_army_title_right_tag);
        ImageView icon = (ImageView) army.getView().findViewById(R.id.imageView_army_title_right);
        // The first event carries a visibility and the second a drawable resource id; the string
        // in each selects the title-bar action.
        EventBus.getDefault().post(new ArmyEvent("ARMY_FRAGMENT_CONTROL_RIGHT_TAG_VISIBILITY", View.VISIBLE));
        EventBus.getDefault().post(new ArmyEvent("ARMY_FRAGMENT_CHANGE_TITLE_IMAGE", R.drawable.tutu_icon_army_title_close));
        // await also drains the main looper, so anything the posts queued there has run before
        // both assertions.
        TestServer.await(() -> tag.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tag.getVisibility());
        assertEquals(R.drawable.tutu_icon_army_title_close, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void titleBarTakesTheStatusBarHeightAndColour() throws Exception {
        open();
        View bar = army.getView().findViewById(R.id.view_immersive_title_bar);
        // A positive height keeps the test from passing when both sides are 0.
        assertTrue(bar.getHeight() > 0);
        assertEquals(StatusBarUtils.getStatusBarHeight(), bar.getHeight());
        assertEquals(activity.getResources().getColor(R.color.tutu_army_rank_statusbar_color),
                ((ColorDrawable) bar.getBackground()).getColor());
        // The light-status-bar flag asks for dark status icons over the tab's bar colour.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }

    private void open() throws Exception {
        TestServer.signIn(RuntimeEnvironment.getApplication());
        // setup runs the activity up to resumed and visible, so the bottom tabs exist before the
        // tap.
        activity = Robolectric.buildActivity(HomeTuTuActivity.class).setup().get();
        tap(R.id.home_bottom_tab3);
        // null if the tap did not add the tab's fragment, which makes every later lookup throw.
        army = activity.getSupportFragmentManager().findFragmentByTag("message");
    }

    private void tap(int id) throws Exception {
        // The tap guard is reset first, or a tap soon after the previous one would be ignored;
        // awaiting true then drains the looper once so the tab switch has run.
        TestServer.forgetLastTap();
        activity.findViewById(id).performClick();
        TestServer.await(() -> true);
    }

    /**
     * Unlike tap this does not drain the looper; callers read the toast or dialog straight after
     * the click.
     */
    private void tapFilter() throws Exception {
        TestServer.forgetLastTap();
        army.getView().findViewById(R.id.layout_army_title_right).performClick();
    }

    /**
     * The pager's page fragments carry tags of the form android:switcher:<pager id>:<position>, so
     * position equals board type; null until the pager has created that page.
     */
    private ArmySubTuTuFragment page(int type) {
        return (ArmySubTuTuFragment) army.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_army + ":" + type);
    }

    /** The page of the board, once it shows a list of the given length. */
    private ArmySubTuTuFragment loadedPage(int type, int size) throws Exception {
        // The child threshold: a list of more than three needs the podium plus at least one row
        // (more than 1 child), a shorter one only the podium (more than 0); e.g. size 2 waits for
        // 1 child, size 10 for 2.
        assertTrue(TestServer.await(() -> page(type) != null && page(type).getArmyData() != null
                && page(type).getArmyData().size() == size && ((ListView) page(type).getView()).getChildCount() > (size > 3 ? 1 : 0)));
        return page(type);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text; null when none
     * matches.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The server's board of the type for the area, as the app asks for it. */
    private static JSONObject board(int type, int area) throws Exception {
        // rank and time are fixed at 0 as the tests assume the app sends them, so the reply should
        // match what the page shows for that type and area.
        return TestServer.post("/inf/serv_getfamilyboard.php", "type=" + type + "&area=" + area + "&rank=0&time=0");
    }
}
