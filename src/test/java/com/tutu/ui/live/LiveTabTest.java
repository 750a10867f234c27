/*
 * Robolectric tests of the live tab's tag strip and tag pages. They launch the home screen through
 * LiveTabBase and wait for TestServer's six tags, then check which fragment each tag gets, how a
 * failed tag load recovers, how a tag page loads its rooms in pages, and that a page keeps its
 * rooms when it is detached. Tag pages are found through page(position), which only finds
 * fragments the pager has created, so tests select a tab before reading its page.
 */
package com.tutu.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alsania.adapter.RoomTagAdapter;
import com.alsania.domain.FragmentCache;
import com.alsania.net.HostConfig;
import com.alsania.packagetype.tutu.ui.fragment.CategoryRoomTuTuFragment;
import com.alsania.packagetype.tutu.ui.fragment.RoomTagTuTuFragment;
import com.alsania.packagetype.tutu.ui.view.RoomThemeTuTuItemNew;
import com.alsania.ui.show.AudioShowActivity;
import com.tutu.ui.R;
import com.tutu.ui.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class LiveTabTest extends LiveTabBase {

    @Test
    public void tagsFillTheStripWithOnePagePerTag() throws Exception {
        launchWithTags();
        // The strip's first child holds the title views, so texts reads the six titles in order.
        ViewGroup titles = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(Arrays.asList("推荐", "热门", "好声音", "颜值", "新秀", "户外"), texts(titles));
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager().getAdapter();
        // The first tag gets the category page; the other tags get a RoomTagTuTuFragment whose id
        // argument is the tag id, 3 for position 2.
        assertTrue(pages.getItem(0) instanceof CategoryRoomTuTuFragment);
        Fragment third = pages.getItem(2);
        assertTrue(third instanceof RoomTagTuTuFragment);
        assertEquals(3, third.getArguments().getInt("id"));

        titles.getChildAt(4).performClick();
        assertEquals(4, pager().getCurrentItem());
        // a link to the home screen with a tag id moves to that tag
        controller.newIntent(new Intent().putExtra("to", "liveshow").putExtra("tag_id", "3"));
        idle(300);
        assertEquals(2, pager().getCurrentItem());
    }

    @Test
    public void failedTagLoadShowsRetryWhichLoadsAgain() throws Exception {
        String server = HostConfig.apiBaseUrl;
        HostConfig.apiBaseUrl = "http://127.0.0.1:1"; // nothing listens there
        // The intent supplies one tag (id 4), so with the server down the pager still has one
        // page.
        ArrayList<FragmentCache> given = new ArrayList<>();
        given.add(FragmentCache.parse(new JSONObject("{\"id\":4,\"title\":\"颜值\"}")));
        try {
            launch(new Intent().putExtra("tag", given));
            assertTrue(TestServer.await(() -> home.findViewById(R.id.rl_room_list_empty).getVisibility() == View.VISIBLE));
        } finally {
            HostConfig.apiBaseUrl = server;
        }
        assertEquals(1, pager().getAdapter().getCount()); // the tags that the home screen was given
        assertTrue(TestServer.await(() -> page(0) instanceof RoomTagTuTuFragment));
        // Retry runs after the real base URL is restored, so it loads the server's six tags and
        // hides the empty view.
        home.findViewById(R.id.tv_retry).performClick();
        assertTrue(TestServer.await(() -> pager().getAdapter().getCount() == 6));
        assertEquals(View.GONE, home.findViewById(R.id.rl_room_list_empty).getVisibility());
        // the server's first tag is the category page, not the page of the tag given there before
        assertTrue(TestServer.await(() -> page(0) instanceof CategoryRoomTuTuFragment));
    }

    @Test
    public void tagPageListsItsRoomsTwentyAPageAndEntersARoom() throws Exception {
        launchWithTags();
        pager().setCurrentItem(1); // 热门, tag 2: 24 rooms
        RoomTagTuTuFragment page = (RoomTagTuTuFragment) page(1);
        ListView list = (ListView) page.findView(R.id.lv_store_content);
        RoomTagAdapter rows = (RoomTagAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // 10 rows hold the first 20 rooms, two to a row; the remaining 4 rooms come with the next
        // page.
        assertTrue(TestServer.await(() -> rows.getCount() == 10));
        idle(100);

        // Child 0 is a row here, because this list has no header above its rows.
        RoomThemeTuTuItemNew firstRow = (RoomThemeTuTuItemNew) list.getChildAt(0);
        assertTrue(texts(firstRow).containsAll(Arrays.asList("小鹿乱撞", "4048", "直播中", "星河漫游")));
        firstRow.findViewById(R.id.room_theme_rl1).performClick();
        Intent room = nextStarted();
        assertEquals(AudioShowActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(20001, room.getIntExtra("roomid", 0));
        // Rows on a tag page name the tag as their source, where category rows name their theme.
        assertEquals("tag_2", ((Map<?, ?>) room.getSerializableExtra("contextMap")).get("source"));

        // a failed pull-down keeps the list, and the next page still follows it
        failedPullDown(page.findView(R.id.refresh_activity));
        assertEquals(10, rows.getCount());
        flingToEnd(list);
        // The next page's 4 rooms add 2 rows: 10 + 2 = 12.
        assertTrue(TestServer.await(() -> rows.getCount() == 12));
        flingToEnd(list);
        // With all 24 rooms shown, the footer reports that there are no more.
        assertEquals("没有更多了", ((TextView) list.findViewById(R.id.tv_loading_more)).getText().toString());

        list.setSelection(0);
        idle(100);
        pullDown(page.findView(R.id.refresh_activity));
        assertTrue(TestServer.await(() -> rows.getCount() == 10));

        // a pull-down while the next page loads leaves that page to follow the list
        page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        page.onScroll(list, 0, 11, 11);
        pullDown(page.findView(R.id.refresh_activity));
        assertTrue(TestServer.await(() -> rows.getCount() == 12));
    }

    @Test
    public void tagPageKeepsItsRoomsAfterTheTabsMoveAwayAndBack() throws Exception {
        launchWithTags();
        pager().setCurrentItem(1, false); // 热门
        assertTrue(TestServer.await(() -> rooms(1) == 10));
        pager().setCurrentItem(4, false); // 新秀: 热门 is detached
        // Coming back through position 2 to 1 re-attaches the same fragment, whose view must still
        // show its 10 rows without a new load.
        pager().setCurrentItem(2, false);
        pager().setCurrentItem(1, false);
        idle(500);
        assertEquals(10, rooms(1));
    }

    /** The rows that the tag page at position shows. */
    private int rooms(int position) {
        ListView list = (ListView) ((RoomTagTuTuFragment) page(position)).findView(R.id.lv_store_content);
        // findView gives null while the page has no view, which counts as 0 rows; footers are
        // subtracted so that only room rows count.
        return list == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }
}
