package com.tutu.ui.net;

import static com.tutu.ui.TestServer.await;
import static com.tutu.ui.net.NetTestSupport.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsania.net.HostConfig;
import com.alsania.packagetype.tutu.ui.activity.HomeTuTuActivity;
import com.alsania.packagetype.tutu.ui.fragment.RankingListTuTuFragment;
import com.alsania.packagetype.tutu.ui.fragment.RechargeTuTuFragment;
import com.alsania.show.bean.AttackValueInfo;
import com.alsania.show.bean.UserBean;
import com.alsania.ui.CardActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.view.AttackResultDialog;
import com.alsania.view.DialogHelper;
import com.alsania.view.RapidLogoutDialog;
import com.tutu.ui.R;
import com.tutu.ui.TestServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * A request that fails (server unreachable, an HTTP error status, or an error status in the reply)
 * reaches its caller's error branch.
 */
@RunWith(RobolectricTestRunner.class)
public class FailedRequestTest {

    private static String server;
    private static final String NETWORK_ERROR = "网络连接不可用，请检查网络设置";

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void restoreServer() {
        pointAt(server);
    }

    private static void pointAt(String base) {
        HostConfig.apiBaseUrl = base;
        HostConfig.setCurrentInfUrl(base + "/inf");
    }

    private static boolean toasted(String text) throws InterruptedException {
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unreachableServerReachesErrorBranches() throws Exception {
        pointAt("http://127.0.0.1:1");
        Context app = RuntimeEnvironment.getApplication();
        TestServer.signIn(app);
        // ServiceTask (200030): the live tab shows its empty view with retry. Raw request
        // (share settings): null, nothing is stored.
        Activity home = Robolectric.buildActivity(HomeTuTuActivity.class).setup().get();
        assertTrue(await(() -> home.findViewById(R.id.tv_retry) != null
                && home.findViewById(R.id.tv_retry).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_room_list_empty).getVisibility());
        assertFalse(app.getSharedPreferences("user_store", 0).contains("share_settings_1"));
        // A parser request (rank boards): the network error text.
        host(RankingListTuTuFragment.class);
        assertTrue(toasted(NETWORK_ERROR));
    }

    @Test
    public void httpErrorStatusReachesErrorBranch() throws Exception {
        pointAt(server + "/gone");
        TestServer.signIn(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardActivity.class).putExtra("id", 1002);
        Activity card = Robolectric.buildActivity(CardActivity.class, intent).setup().get();
        assertTrue(toasted(NETWORK_ERROR));
        assertEquals("", ((TextView) card.findViewById(R.id.tv_card_me_nickname)).getText().toString());
    }

    @Test
    public void errorStatusReachesErrorBranches() throws Exception {
        // 1008 signed out: the server refuses and the recharge page tells why.
        host(RechargeTuTuFragment.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(toasted("登录已过期，请重新登录"));

        // 10131 with a wrong password: the dialog stays with the server's message.
        Activity activity = host(RechargeTuTuFragment.class);
        RapidLogoutDialog login = new RapidLogoutDialog(activity, 0);
        login.show();
        ((EditText) login.findViewById(R.id.rapid_logout_username)).setText("tutu1001");
        ((EditText) login.findViewById(R.id.rapid_logout_password)).setText("wrong1");
        login.findViewById(R.id.rapid_logout_submit).performClick();
        assertTrue(toasted("账号或密码错误"));
        assertTrue(login.isShowing());

        // 200082 against the room's own anchor: the attack dialog stays with the reason.
        TestServer.signIn(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioShowActivity.class)
                .putExtra("roomid", 20001).putExtra("anchor_uid", 1002);
        AudioShowActivity room = Robolectric.buildActivity(AudioShowActivity.class, intent).setup().get();
        DialogHelper helper = new DialogHelper();
        AttackValueInfo values = new AttackValueInfo();
        values.success = true;
        values.reason = "";
        AttackResultDialog attack = new AttackResultDialog(room, helper, AttackResultDialog.TYPE_NOSPEAK,
                new UserBean(1002, "小鹿乱撞", ""), 20001, values);
        Dialog dialog = helper.showDialog(room, attack.createView(), 0.8f, Gravity.CENTER);
        dialog.findViewById(R.id.tv_punishment).performClick();
        assertTrue(toasted("不能对该用户使用"));
        assertTrue(dialog.isShowing());
    }
}
