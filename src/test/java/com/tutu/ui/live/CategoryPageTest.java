/*
 * Robolectric tests of the category page that the live tab shows for its first tag. Each test
 * launches the home screen through LiveTabBase, waits in openCategory for TestServer's themes to
 * fill RoomThemeAdapter, then clicks, scrolls or pulls and checks what was started or what
 * changed. The list and rows fields are set anew by openCategory, so every test must call it
 * first. Time moves only through idle, which advances the main looper, so the poster carousel's
 * timer and the list's loads are stepped in fixed amounts of milliseconds.
 */
package com.tutu.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.alsania.domain.event.CategoryPosterEvent;
import com.alsania.net.HostConfig;
import com.alsania.packagetype.tutu.ui.adapter.RoomThemeAdapter;
import com.alsania.packagetype.tutu.ui.view.CategoryRoomTuTuListView;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.view.scrollviewpager.ScrolllViewPager;
import com.tutu.ui.R;
import com.tutu.ui.TestServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class CategoryPageTest extends LiveTabBase {
    /**
     * Holds the poster pager as a header that scrolls with the rows, so getAdapter returns a
     * wrapper around the row adapter.
     */
    private CategoryRoomTuTuListView list;
    private RoomThemeAdapter rows;

    /** Rows of the server's themes: a recommend row, then 6, 5 and 6 rooms two to a row. */
    private void openCategory() throws Exception {
        launchWithTags();
        list = home.findViewById(R.id.lv_store_content_cr);
        // Unwraps the header adapter so that counts and positions cover theme rows only, without
        // header or footer.
        rows = (RoomThemeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // 10 rows: 1 recommend row plus 3 + 3 + 3 rows for 6, 5 and 6 rooms two to a row (5 rooms
        // round up to 3 rows).
        assertTrue(TestServer.await(() -> rows.getCount() == 10));
    }

    @Test
    public void categoryPageShowsThemesAndTheRecommendCard() throws Exception {
        openCategory();
        // Adapter position 0 is the recommend row and uses view type 1.
        assertEquals(1, rows.getItemViewType(0));
        // Child 0 of the list is the poster header, so child 1 shows adapter position 0.
        View recommendRow = list.getChildAt(1);
        assertTrue(texts(recommendRow).containsAll(Arrays.asList("小鹿乱撞", "4048", "直播中", "推荐 优推 ",
                "好声音", "20001 星光公会 阿杰", "星河漫游", "橘子汽水")));
        // The row's second cell opens room 20002, and the started intent names the row's theme as
        // the source in contextMap.
        recommendRow.findViewById(R.id.room_theme_rl2).performClick();
        Intent room = nextStarted();
        assertEquals(AudioShowActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(20002, room.getIntExtra("roomid", 0));
        assertEquals("theme_1", ((Map<?, ?>) room.getSerializableExtra("contextMap")).get("source"));

        View card = home.findViewById(R.id.rl_recommend);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        int cardRoom = nextStarted().getIntExtra("roomid", 0);
        // The card's room is not fixed, so any id in the range passes.
        assertTrue(cardRoom >= 20001 && cardRoom <= 20006); // the first theme's rooms
        // Closing only hides the card; the same view is still there, so its visibility can be
        // read.
        home.findViewById(R.id.iv_recommend_close).performClick();
        assertEquals(View.GONE, card.getVisibility());
    }

    /** The poster page that is on screen, or null. */
    private static View posterOnScreen(ScrolllViewPager posters) {
        // A page is on screen when its left edge equals the pager's scroll offset.
        for (int i = 0; i < posters.getChildCount(); i++) {
            if (posters.getChildAt(i).getLeft() == posters.getScrollX()) return posters.getChildAt(i);
        }
        return null;
    }

    @Test
    public void posterCarouselShowsTheStoredPostersLoopsAndPauses() throws Exception {
        openCategory();
        ScrolllViewPager posters = list.findViewById(R.id.viewpager);
        // Waits until a page is settled in view and its background has become a
        // RoundedBitmapDrawable, so the URL tag read below is already set.
        assertTrue(TestServer.await(() -> posterOnScreen(posters) != null && ((ImageView) posterOnScreen(posters)
                .findViewById(R.id.iv_poster_bg)).getDrawable() instanceof RoundedBitmapDrawable));
        View poster = posterOnScreen(posters);
        assertEquals(HostConfig.getApiBaseUrl() + "/static/poster/1_back.png",
                poster.findViewById(R.id.iv_poster_bg).getTag(R.id.image_url));
        poster.performClick();
        Intent action = nextStarted();
        assertEquals(20001, action.getIntExtra("roomid", 0));
        assertEquals("1", ((Map<?, ?>) action.getSerializableExtra("contextMap")).get("tabName"));

        // The carousel steps about every 5 s: 5100 ms is just past one step, and 6000 ms while
        // paused would be long enough for a step if the pause did not hold.
        int page = posters.getCurrentItem();
        idle(5100);
        assertEquals(++page, posters.getCurrentItem());
        long t = SystemClock.uptimeMillis();
        // A held touch (DOWN with no UP) pauses the auto-advance, and the CANCEL below releases
        // it.
        posters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(6000);
        assertEquals(page, posters.getCurrentItem());
        posters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        idle(5100);
        assertEquals(++page, posters.getCurrentItem());

        // Posting the event with true stops the carousel and with false restarts it, the same as a
        // held touch.
        EventBus.getDefault().post(new CategoryPosterEvent("CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER", true));
        idle(6000);
        assertEquals(page, posters.getCurrentItem());
        EventBus.getDefault().post(new CategoryPosterEvent("CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER", false));
        idle(5100);
        assertEquals(++page, posters.getCurrentItem());

        // With the header out of view the carousel must stay on its page for a full 6 s, though
        // nothing paused it.
        list.setSelection(3); // the header scrolls away
        idle(6000);
        assertEquals(page, posters.getCurrentItem());
    }

    @Test
    public void aFailedPullKeepsTheListAndTheEndLoadsMoreOfTheLastTheme() throws Exception {
        openCategory();
        View pull = home.findViewById(R.id.refresh_activity);
        // The pull gets no reply, and the 10 rows shown are kept rather than cleared.
        failedPullDown(pull);
        assertEquals(10, rows.getCount());
        flingToEnd(list);
        // 4 rooms two to a row make 2 more rows: 10 + 2 = 12.
        assertTrue(TestServer.await(() -> rows.getCount() == 12)); // the last theme's 4 further rooms
        // A second fling finds nothing more, so the footer shows its end-of-list text.
        flingToEnd(list);
        TextView footer = list.findViewById(R.id.tv_loading_more);
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals("更多主播正在补妆中....", footer.getText().toString());

        // Scrolls back to the top so the pull-down starts with the list at its first row.
        list.setSelection(0);
        idle(100);
        pullDown(pull);
        // A successful refresh replaces the loaded-more rows, back to 10.
        assertTrue(TestServer.await(() -> rows.getCount() == 10));

        // the app asks for a refresh: coming back to the page loads it again
        flingToEnd(list);
        assertTrue(TestServer.await(() -> rows.getCount() == 12));
        // setNeedRefresh plus a pause and resume of the activity reloads the page, which drops the
        // two extra rows again.
        ShowSelfApp.setNeedRefresh(true);
        controller.pause().resume();
        assertTrue(TestServer.await(() -> rows.getCount() == 10));
    }

    @Test
    public void levelCornerAndPkIconsComeFromTheConfigTables() throws Exception {
        openCategory();
        String base = HostConfig.getApiBaseUrl();
        View recommendRow = list.getChildAt(1);
        // The anchor level icon's URL comes from the level table, here level 25.
        ImageView level = recommendRow.findViewById(R.id.room_theme_rl1).findViewById(R.id.iv_room_list_anchor_grade);
        assertEquals(base + "/static/level/25.png", level.getTag(R.id.image_url));
        // Waits for the drawable, so the icon is fetched from TestServer and not only tagged.
        assertTrue(TestServer.await(() -> level.getDrawable() != null));
        assertEquals(base + "/static/corner/1.png", recommendRow.findViewById(R.id.room_theme_rl2)
                .findViewById(R.id.iv_rooms_anchor_lable).getTag(R.id.image_url));

        // getView inflates position 7 directly without scrolling it into view; 7..9 are the last
        // three rows.
        View pkRow = rows.getView(7, null, list); // the first row of theme 6, a PK theme
        ViewGroup pkRoom = pkRow.findViewById(R.id.room_theme_rl1);
        assertEquals(View.VISIBLE, pkRoom.findViewById(R.id.rl_pk_label).getVisibility());
        assertEquals(base + "/static/pk/video_win_3.png", pkRoom.findViewById(R.id.iv_chunhuang_pk_win_times).getTag(R.id.image_url));
        assertNotNull(pkRoom.findViewById(R.id.iv_pk_level).getTag(R.id.image_url));
        // rows 1..3 hold theme 2: only its last row has no space below it
        assertTrue(bottomMargin(rows.getView(2, null, list)) > 0);
        assertEquals(0, bottomMargin(rows.getView(3, null, list)));
    }

    /**
     * Reads the bottom margin of the row's first room cell.
     */
    private static int bottomMargin(View row) {
        return ((ViewGroup.MarginLayoutParams) row.findViewById(R.id.room_theme_rl1).getLayoutParams()).bottomMargin;
    }
}
