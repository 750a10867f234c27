/*
 * Drives the sign-in dialogs on an AudioShowActivity for room 20002, signed in through TestServer
 * before each test. submit fills RapidLogoutDialog's views and clicks it, and the results are read
 * back from toasts, UserStore, the account SharedPreferences and the broadcasts the application
 * sent. choose builds WxQqLoginDialog, shows it through a DialogHelper and clicks one control;
 * started then checks that the next activity carries the room id. QQ replies come from
 * Tencent.setNextLoginReply, which must be called before the click that uses them.
 */
package com.tutu.ui.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.alsania.domain.UserInfo;
import com.alsania.ui.HostActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.RegisterActivity;
import com.alsania.ui.login.LoginListActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.UserStore;
import com.alsania.view.DialogHelper;
import com.alsania.view.RapidLogoutDialog;
import com.alsania.view.WxQqLoginDialog;
import com.tencent.tauth.Tencent;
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
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The sign-in dialogs: account login and the register/login/QQ/WeChat choice. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogsTest {

    private Application app;
    private AudioShowActivity host;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void openHost() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts signed in as user 1001. The refused-login test relies on this when it
        // checks that the stored uid is unchanged.
        TestServer.signIn(app);
        host = Robolectric.buildActivity(AudioShowActivity.class,
                new Intent().putExtra("roomid", 20002)).setup().get();
    }

    /**
     * The type is passed to RapidLogoutDialog unchanged. The first test uses 1 and sees
     * skip_to_page 1 in the broadcast; the others use 0.
     */
    private RapidLogoutDialog loginDialog(int type) {
        RapidLogoutDialog dialog = new RapidLogoutDialog(host, type);
        dialog.show();
        return dialog;
    }

    /**
     * Fills both fields and clicks submit. Validation and the request both start from that click,
     * so the fields must be set first.
     */
    private static void submit(RapidLogoutDialog dialog, String account, String password) {
        ((EditText) dialog.findViewById(R.id.rapid_logout_username)).setText(account);
        ((EditText) dialog.findViewById(R.id.rapid_logout_password)).setText(password);
        dialog.findViewById(R.id.rapid_logout_submit).performClick();
    }

    @Test
    public void accountLoginSavesTheAccountActivatesAndBroadcasts() throws Exception {
        final Map<Integer, Object> replies = new HashMap<>();
        // A HostActivity registered under the name probe receives the login replies. refresh gets
        // the request code first and a reply map second, and stores the map's statuscode under
        // that code.
        host.addTask("probe", new HostActivity() {
            @Override
            public void refresh(Object... params) {
                replies.put((Integer) params[0], ((HashMap) params[1]).get("statuscode"));
            }
        });
        // Saving an empty UserInfo clears the signed-in user, so the uid, token and account
        // checked below can only come from this login.
        UserStore.saveUserInfo(app, new UserInfo()); // nobody signed in
        final RapidLogoutDialog dialog = loginDialog(1);
        submit(dialog, "xiaolu88", "lulu2024");
        // Waits until the dialog has closed and reply 10128 has reached the probe, so the checks
        // that follow see the finished login.
        assertTrue(TestServer.await(() -> !dialog.isShowing() && replies.containsKey(10128)));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        UserInfo user = UserStore.getUserInfo(app);
        assertEquals(1002, user.getUid());
        assertEquals("tok1002", user.getAccessToken());
        assertEquals("xiaolu88", user.getAccount());
        // The password is kept under the key password in the account preferences, apart from
        // UserInfo.
        assertEquals("lulu2024", app.getSharedPreferences("account", Context.MODE_PRIVATE).getString("password", null));
        assertEquals(0, replies.get(10128));
        // The first broadcast sent is the session action with skip_to_page 1.
        Intent session = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("LEHAI_SESSION_EXPIRED_ACTION", session.getAction());
        assertEquals(1, session.getIntExtra("skip_to_page", 0));
    }

    @Test
    public void loginFormChecksEachFieldBeforeSending() {
        RapidLogoutDialog dialog = loginDialog(0);
        // Each row holds account, password and the expected toast. An empty name, a name with a
        // space, an empty password, a five-character password, a two-character name and a password
        // with a space each stop the form before anything is sent.
        String[][] cases = {
                {"", "123456", "请输入登录名"},
                {"tutu 1001", "123456", app.getString(R.string.error_login_name)},
                {"tutu1001", "", "请输入密码"},
                {"tutu1001", "12345", "密码不符合规则"},
                {"tu", "123456", "用户名不符合规则"},
                {"tutu1001", "12 3456", app.getString(R.string.error_pwd)},
        };
        // The same dialog is reused, so each case's toast replaces the previous one and is read
        // straight after its submit.
        for (String[] c : cases) {
            submit(dialog, c[0], c[1]);
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        // A bad password is cleared; nothing was sent, so the dialog stays.
        assertEquals("", ((EditText) dialog.findViewById(R.id.rapid_logout_password)).getText().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void offlineOrRefusedLoginKeepsTheDialogAndAllowsAnotherTry() throws Exception {
        final RapidLogoutDialog dialog = loginDialog(0);
        // onLoginResult with a null map must be ignored, neither throwing nor closing the dialog.
        dialog.onLoginResult(10131, null); // a reply without its map changes nothing
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network, the check before sending gives only the no-connectivity toast.
        // The saved NetworkInfo is put back afterwards.
        shadowOf(network).setActiveNetworkInfo(null);
        submit(dialog, "tutu1001", "654321");
        assertEquals(app.getString(R.string.no_connectivity_internet), ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(connected);
        submit(dialog, "tutu1001", "654321");
        // With the network back, the wrong password reaches the server, which refuses it. The
        // refusal toast shows and the dialog stays open.
        assertTrue(TestServer.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(dialog.isShowing());
        assertEquals(1001, UserStore.getUserInfo(app).getUid()); // a refused login stores nothing
        // The right password on the same dialog then succeeds, so a refusal leaves the dialog
        // usable.
        submit(dialog, "tutu1001", "123456");
        assertTrue(TestServer.await(() -> !dialog.isShowing()));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the choice view, shows it through the helper, clicks the control with the given id
     * and returns the helper, so callers can check whether that click closed it.
     */
    private DialogHelper choose(int id) {
        DialogHelper helper = new DialogHelper();
        WxQqLoginDialog dialog = new WxQqLoginDialog(host, helper, 20002);
        View view = dialog.createView();
        helper.showDialog(host, view, 0.8f, Gravity.CENTER);
        view.findViewById(id).performClick();
        return helper;
    }

    /**
     * Takes the next started activity and checks its class and that roomid 20002 was passed on.
     */
    private void started(Class<?> screen) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(20002, intent.getIntExtra("roomid", 0));
    }

    @Test
    public void loginChoiceOpensEachWayWithTheRoom() throws Exception {
        // Register closes the choice and opens RegisterActivity. The right-hand button opens
        // LoginListActivity.
        assertFalse(choose(R.id.btn_login_note_left).isShowing());
        started(RegisterActivity.class);
        choose(R.id.btn_login_note_right);
        started(LoginListActivity.class);

        // A QQ reply with openid, access_token and expires_in stores login type 2, saves the token
        // under token_2 in the account preferences and opens LoadingActivity.
        Tencent.setNextLoginReply(new JSONObject()
                .put("openid", "qq-open-1").put("access_token", "qq-token").put("expires_in", 7776000));
        choose(R.id.iv_qq_login);
        started(LoadingActivity.class);
        assertEquals(2, UserStore.getUserInfo(app).getLoginType());
        assertEquals("qq-token", app.getSharedPreferences("account", Context.MODE_PRIVATE).getString("token_2", null));

        // The WeChat control only shows the not-installed toast and starts nothing.
        choose(R.id.iv_wx_login);
        assertEquals("您没有安装微信", ShadowToast.getTextOfLatestToast());

        // Toasts are reset, so the null check proves that the weibo click showed none while
        // online; it only closes the dialog.
        ShadowToast.reset();
        assertFalse(choose(R.id.iv_weibo_login).isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        // Offline, the same weibo control shows the no-connectivity toast instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        choose(R.id.iv_weibo_login);
        assertEquals(app.getString(R.string.no_connectivity_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqReplyMustCarryATokenThatHasNotExpired() throws Exception {
        // One reply lacks expires_in and one lacks access_token. Each fails the check and gives
        // the author_fail toast.
        JSONObject[] bad = {
                new JSONObject().put("openid", "qq-open-1").put("access_token", "qq-token"),
                new JSONObject().put("openid", "qq-open-1").put("expires_in", 7776000),
        };
        for (JSONObject reply : bad) {
            Tencent.setNextLoginReply(reply);
            ShadowToast.reset();
            choose(R.id.iv_qq_login);
            assertEquals(reply.toString(), app.getString(R.string.author_fail), ShadowToast.getTextOfLatestToast());
        }
        // A further click after the loop gives author_cancel, and no screen is started by any of
        // these clicks.
        choose(R.id.iv_qq_login);
        assertEquals(app.getString(R.string.author_cancel), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
