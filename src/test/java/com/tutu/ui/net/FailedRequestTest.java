/*
 * Checks that three kinds of failed request reach the app's error handling, each by opening a real
 * screen and reading the toast or view it leaves behind. startServer keeps TestServer's base URL
 * once per class. pointAt swaps both HostConfig's API base and its inf URL, so every request path
 * follows the change. restoreServer puts them back after each test, so a test that points at a
 * dead port or a failing path does not affect the next one.
 */
package com.tutu.ui.net;

import static com.tutu.ui.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.alsania.net.HostConfig;
import com.alsania.packagetype.tutu.ui.fragment.RankingListTuTuFragment;
import com.alsania.packagetype.tutu.ui.fragment.RechargeTuTuFragment;
import com.alsania.show.bean.AttackValueInfo;
import com.alsania.show.bean.UserBean;
import com.alsania.ui.CardActivity;
import com.alsania.ui.FragmentContainerActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.view.AttackResultDialog;
import com.alsania.view.DialogHelper;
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
    /**
     * The toast text that the network error branches show.
     */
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
        // The inf URL is derived from the same base, so both request paths move together.
        HostConfig.setCurrentInfUrl(base + "/inf");
    }

    /** Shows a page of the app in the app's own fragment host. */
    private static Activity host(Class<?> page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
                .putExtra("className", page.getName());
        // setup runs the host to resumed, so the page's first request goes out at once.
        return Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
    }

    private static boolean toasted(String text) throws InterruptedException {
        // Polls until the latest toast has exactly this text, so an earlier toast with other text
        // does not pass.
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unreachableServerReachesAParserRequestsErrorBranch() throws Exception {
        // Port 1 on localhost has no listener, so connections fail.
        pointAt("http://127.0.0.1:1");
        // A parser request (rank boards): the network error text.
        host(RankingListTuTuFragment.class);
        assertTrue(toasted(NETWORK_ERROR));
    }

    @Test
    public void httpErrorStatusReachesErrorBranch() throws Exception {
        // A base under /gone makes requests come back with an HTTP error status.
        pointAt(server + "/gone");
        TestServer.signIn(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardActivity.class).putExtra("id", 1002);
        Activity card = Robolectric.buildActivity(CardActivity.class, intent).setup().get();
        assertTrue(toasted(NETWORK_ERROR));
        // The nickname stays empty because the error branch fills in nothing.
        assertEquals("", ((TextView) card.findViewById(R.id.tv_card_me_nickname)).getText().toString());
    }

    @Test
    public void errorStatusReachesErrorBranches() throws Exception {
        // 1008 signed out: the server refuses and the recharge page tells why.
        host(RechargeTuTuFragment.class);
        // 300 ms of looper time lets the page send its request and handle the reply before the
        // toast is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(toasted("登录已过期，请重新登录"));
        // 200082 against the room's own anchor: the attack dialog stays with the reason.
        TestServer.signIn(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioShowActivity.class)
                .putExtra("roomid", 20001).putExtra("anchor_uid", 1002);
        AudioShowActivity room = Robolectric.buildActivity(AudioShowActivity.class, intent).setup().get();
        // The dialog is built by hand with a success result and an empty reason, aimed at user
        // 1002, who is the room's anchor per the extras above, so the punishment tap sends the
        // request that the server refuses.
        DialogHelper helper = new DialogHelper();
        AttackValueInfo values = new AttackValueInfo();
        values.success = true;
        values.reason = "";
        AttackResultDialog attack = new AttackResultDialog(room, helper, AttackResultDialog.TYPE_NOSPEAK,
                new UserBean(1002, "小鹿乱撞", ""), 20001, values);
        Dialog dialog = helper.showDialog(room, attack.createView(), 0.8f, Gravity.CENTER);
        dialog.findViewById(R.id.tv_punishment).performClick();
        assertTrue(toasted("不能对该用户使用"));
        // After the refusal the dialog stays open and only the toast tells the reason.
        assertTrue(dialog.isShowing());
    }
}
