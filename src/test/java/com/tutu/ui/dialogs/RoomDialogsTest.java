/*
 * Checks the attack result dialog and the recommended room list that a room screen shows, on an
 * AudioShowActivity for room 20001 with anchor 1002. Before each test the signed-in user gets an
 * avatar URL on the server, so both avatars in the attack dialog can load. Both dialogs are built
 * as views by their own classes and shown through a DialogHelper, whose isShowing tells whether an
 * action closed them. Server replies are awaited with TestServer.await before their effects are
 * checked.
 */
package com.tutu.ui.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.domain.UserInfo;
import com.alsania.show.bean.AttackValueInfo;
import com.alsania.show.bean.UserBean;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.UserStore;
import com.alsania.view.AttackResultDialog;
import com.alsania.view.DialogHelper;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.RecommendRoomListView;
import com.tutu.ui.R;
import com.tutu.ui.TestServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The dialogs a room screen opens: the attack result and the recommended rooms. */
@RunWith(RobolectricTestRunner.class)
public class RoomDialogsTest {

    private static String server;
    private AudioShowActivity room;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @Before
    public void openRoom() {
        Application app = RuntimeEnvironment.getApplication();
        TestServer.signIn(app);
        UserInfo me = UserStore.getUserInfo(app);
        // The own avatar must point at the server so the own ImageView gets a drawable, which the
        // first test waits for.
        me.setAvatar(server + "/static/avatar/u1001.png");
        UserStore.saveUserInfo(app, me);
        // anchor_uid 1002 differs from the signed-in 1001, and the detail link below carries
        // isAnchor=0.
        Intent intent = new Intent().putExtra("roomid", 20001).putExtra("anchor_uid", 1002);
        room = Robolectric.buildActivity(AudioShowActivity.class, intent).setup().get();
    }

    /**
     * The fixed values 880 and 320 are the texts the dialog must show. success and reason choose
     * between the result layout and the failure layout.
     */
    private static AttackValueInfo values(boolean success, String reason) {
        AttackValueInfo info = new AttackValueInfo();
        info.operatorAttack = 880;
        info.targetAttack = 320;
        info.success = success;
        info.reason = reason;
        return info;
    }

    /**
     * The target is user 1003 in room 20001. Both ids appear in the detail URL, and the nickname
     * appears in the punishment toast.
     */
    private View showAttack(DialogHelper helper, int type, AttackValueInfo info) {
        AttackResultDialog dialog = new AttackResultDialog(room, helper, type,
                new UserBean(1003, "星河漫游", server + "/static/avatar/u1003.png"), 20001, info);
        View view = dialog.createView();
        helper.showDialog(room, view, 0.8f, Gravity.CENTER);
        return view;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void attackShowsBothSidesAndPunishSendsTheRequest() throws Exception {
        DialogHelper helper = new DialogHelper();
        final View view = showAttack(helper, AttackResultDialog.TYPE_NOSPEAK, values(true, ""));
        assertEquals("兔兔小白", text(view, R.id.tv_own_name));
        assertEquals("星河漫游", text(view, R.id.tv_other_name));
        // The attack values are shown as the plain decimal text of operatorAttack and
        // targetAttack.
        assertEquals("880", text(view, R.id.tv_own_value));
        assertEquals("320", text(view, R.id.tv_other_value));
        assertEquals("禁言", text(view, R.id.tv_punishment));
        assertTrue(TestServer.await(() ->
                ((ImageView) view.findViewById(R.id.iv_own_avatar)).getDrawable() != null
                        && ((ImageView) view.findViewById(R.id.iv_other_avatar)).getDrawable() != null));

        // The details icon opens HtmlDisplayActivity with a URL built from operator 1001, target
        // 1003 and room 20001, plus type=1 with TYPE_NOSPEAK and isAnchor=0.
        view.findViewById(R.id.iv_details).performClick();
        Intent page = shadowOf(room).getNextStartedActivity();
        assertEquals(HtmlDisplayActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server + "/h5/attack/detail.html?operatorId=1001&targetId=1003&roomId=20001&type=1&isAnchor=0",
                page.getStringExtra("url"));

        // The punishment click sends the request. On success the helper closes and the toast names
        // the target.
        view.findViewById(R.id.tv_punishment).performClick();
        assertTrue(TestServer.await(() -> !helper.isShowing()));
        assertEquals("已将星河漫游禁言", ShadowToast.getTextOfLatestToast());

        // The server refuses the same punishment twice: the dialog stays open with its message.
        DialogHelper again = new DialogHelper();
        View second = showAttack(again, AttackResultDialog.TYPE_NOSPEAK, values(true, ""));
        second.findViewById(R.id.tv_punishment).performClick();
        assertTrue(TestServer.await(() -> "该用户已被禁言".equals(ShadowToast.getTextOfLatestToast())));
        // The refusal leaves the helper showing; only cancel closes it.
        assertTrue(again.isShowing());
        second.findViewById(R.id.tv_cancel).performClick();
        assertFalse(again.isShowing());
    }

    @Test
    public void failedAttackShowsItsReasonAndOnlyItsCancel() {
        DialogHelper helper = new DialogHelper();
        // With success false, the fail image and the reason show and the punishment action is
        // hidden, so only the fail cancel button can close the dialog.
        View view = showAttack(helper, AttackResultDialog.TYPE_DELETE, values(false, "对方守护值更高"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_attack_fail).getVisibility());
        assertEquals("对方守护值更高", text(view, R.id.tv_attack_fail_reason));
        assertEquals(View.GONE, view.findViewById(R.id.tv_punishment).getVisibility());
        view.findViewById(R.id.tv_attack_fail_cancel).performClick();
        assertFalse(helper.isShowing());
    }

    @Test
    public void recommendedRoomsPageToTheEndAndATapEntersTheRoom() throws Exception {
        DialogHelper helper = new DialogHelper();
        // The list view object also serves as the scroll listener, so the test calls its
        // onScrollStateChanged and onScroll directly.
        final RecommendRoomListView rooms = new RecommendRoomListView(room, helper, 20001);
        View view = rooms.createView();
        helper.showDialog(room, view, 1f, Gravity.BOTTOM);
        final ListView list = (ListView) view.findViewById(R.id.lv_recommanded);
        // A full page of 20 (and the footer), then the rest on reaching the footer.
        assertTrue(TestServer.await(() -> list.getAdapter().getCount() == 21));
        // Loading more needs a scroll in progress and the last visible row at the end: first 10
        // plus 11 visible equals the 21 total, footer included.
        rooms.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        rooms.onScroll(list, 10, 11, 21);
        // Once the next page ends the list, the footer hides its spinner and shows the no-more
        // text.
        assertTrue(TestServer.await(() -> list.getAdapter().getCount() > 21));
        View footer = view.findViewById(R.id.linearLayout1);
        assertEquals(View.GONE, footer.findViewById(R.id.pb_loading_more).getVisibility());
        assertEquals("没有更多了", text(footer, R.id.tv_loading_more));

        rooms.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Pull-down starts over from the first page.
        ((PullToRefreshView) view.findViewById(R.id.refresh_recommanded_view)).startRefresh();
        // The refresh replaces the list with the first page again, 20 rows plus the footer.
        assertTrue(TestServer.await(() -> list.getAdapter().getCount() == 21));

        // The first row's view is built and clicked. It enters a room other than the current
        // 20001, passed as roomid.
        list.getAdapter().getView(0, null, list).performClick();
        Intent enter = shadowOf(room).getNextStartedActivity();
        assertEquals(AudioShowActivity.class.getName(), enter.getComponent().getClassName());
        int id = enter.getIntExtra("roomid", 0);
        assertTrue(id != 0 && id != 20001);
    }
}
