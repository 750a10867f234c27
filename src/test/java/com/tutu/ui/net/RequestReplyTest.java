package com.tutu.ui.net;

import static com.tutu.ui.TestServer.await;
import static com.tutu.ui.net.NetTestSupport.host;
import static com.tutu.ui.net.NetTestSupport.signInAs;
import static com.tutu.ui.net.NetTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alsania.packagetype.tutu.ui.fragment.LiveShowsTuTuFragment;
import com.alsania.packagetype.tutu.ui.fragment.RankingListTuTuFragment;
import com.alsania.packagetype.tutu.ui.fragment.RechargeTuTuFragment;
import com.alsania.ui.CardActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.view.DialogHelper;
import com.alsania.view.RapidLogoutDialog;
import com.alsania.view.RecommendRoomListView;
import com.tutu.ui.R;
import com.tutu.ui.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Each request's reply reaches the page that sent it in the shape that page reads: the page shows
 * what the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestReplyTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void liveTabGetsTagsThemesAndTagRooms() throws Exception {
        Activity activity = host(LiveShowsTuTuFragment.class);
        ViewPager pager = activity.findViewById(R.id.pager);
        // 200030: the server's six tags, tag 1 (推荐) first.
        assertTrue(await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 6));
        assertEquals("推荐", pager.getAdapter().getPageTitle(0));
        // 20017 with tag 1: the themes' rooms on the category page.
        ListView category = activity.findViewById(R.id.lv_store_content_cr);
        assertTrue(await(() -> texts(category).contains("小鹿乱撞")));
        // 20018: a fling to the end loads the last theme's other 4 rooms, two a row.
        int rows = category.getAdapter().getCount();
        category.fling(20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(await(() -> category.getAdapter().getCount() == rows + 2));
        // 20017 with tag 2 (热门): a page of 20 tag rooms, two a row.
        pager.setCurrentItem(1);
        assertTrue(await(() -> activity.findViewById(R.id.lv_store_content) != null));
        ListView tagRooms = activity.findViewById(R.id.lv_store_content);
        assertTrue(await(() -> tagRooms.getAdapter().getCount() == 10 + 1));
    }

    @Test
    public void rankTabGetsBoardsAndRankList() throws Exception {
        Activity activity = host(RankingListTuTuFragment.class);
        ViewPager pager = activity.findViewById(R.id.pager);
        // rankDef: one page per board; rankInfo: the first board's leader in the header.
        assertTrue(await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
        assertTrue(await(() -> texts(pager).contains("鹿鸣")));
    }

    @Test
    public void rechargeTabGetsBalanceAndProducts() throws Exception {
        TestServer.signIn(RuntimeEnvironment.getApplication());
        Activity activity = host(RechargeTuTuFragment.class);
        TextView amount = activity.findViewById(R.id.tv_amount);
        RecyclerView products = activity.findViewById(R.id.rv_recharge_amount);
        // 1008 is sent 200 ms after the page resumes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(await(() -> "2680".equals(amount.getText().toString())));
        assertTrue(await(() -> products.getAdapter().getItemCount() == 6));
    }

    @Test
    public void cardGetsProfileAndFollowsThroughTheServer() throws Exception {
        signInAs(1006);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardActivity.class).putExtra("id", 1005);
        Activity card = Robolectric.buildActivity(CardActivity.class, intent).setup().get();
        TextView follow = card.findViewById(R.id.tv_follow);
        assertTrue(await(() -> "橘子汽水".equals(((TextView) card.findViewById(R.id.tv_card_me_nickname)).getText().toString())));
        assertEquals("关注", follow.getText().toString());
        // The avatar is the server's 64 px image at the profile's URL.
        ImageView avatar = card.findViewById(R.id.iv_card_me_avatar);
        assertTrue(await(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64));
        // 20016: the star panel shows once the achievements have come.
        assertTrue(await(() -> card.findViewById(R.id.rl_user_card_achievement_star).getVisibility() == View.VISIBLE));
        follow.performClick();
        assertTrue(await(() -> "已关注".equals(follow.getText().toString())));
        // The server keeps the relation: a new card of the same user shows it.
        Activity again = Robolectric.buildActivity(CardActivity.class, intent).setup().get();
        TextView followAgain = again.findViewById(R.id.tv_follow);
        assertTrue(await(() -> "已关注".equals(followAgain.getText().toString())));
        // Unfollow again, after the confirmation, so the server is as it was.
        followAgain.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> "关注".equals(followAgain.getText().toString())));
    }

    @Test
    public void roomPartsGetRecommendedRoomsAndLogin() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioShowActivity.class).putExtra("roomid", 20001);
        AudioShowActivity room = Robolectric.buildActivity(AudioShowActivity.class, intent).setup().get();
        // serv_get_refrooms.php through RoomListParser: a page of 20 rooms, then the footer.
        ListView list = new RecommendRoomListView(room, new DialogHelper(), 20001).createView()
                .findViewById(R.id.lv_recommanded);
        assertTrue(await(() -> list.getAdapter().getCount() == 20 + 1));
        // 10131: the server accepts the account and the dialog closes with its message.
        RapidLogoutDialog login = new RapidLogoutDialog(room, 0);
        login.show();
        ((EditText) login.findViewById(R.id.rapid_logout_username)).setText("tutu1001");
        ((EditText) login.findViewById(R.id.rapid_logout_password)).setText("123456");
        login.findViewById(R.id.rapid_logout_submit).performClick();
        assertTrue(await(() -> !login.isShowing()));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }
}
