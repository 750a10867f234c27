/*
 * Builds a login prompt. Its buttons open the register or account-login screens or start QQ or
 * WeChat authorisation, and its Weibo icon only checks connectivity. The caller shows the view
 * from createView through its DialogHelper, and each handled click runs its action and then
 * dismisses that helper's dialog. roomId travels with each route: as the roomid extra on the
 * started activities and as the WeChat request state. A completed QQ login saves the third-party
 * token through AccountUtils and hands off to LoadingActivity.
 */
package com.alsania.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.alsania.ui.HostActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.RegisterActivity;
import com.alsania.ui.login.LoginListActivity;
import com.alsania.utils.AccountUtils;
import com.alsania.utils.AppInfo;
import com.alsania.utils.KeyValueStore;
import com.alsania.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tutu.ui.R;

import org.json.JSONObject;

/**
 * 弹出带 QQ/微信/微博 的login dialog
 */
public class WxQqLoginDialog implements View.OnClickListener {
        /**
         * Must be a HostActivity whenever the QQ icon is used, because loginQq casts it for the
         * SDK's logout and login calls.
         */
        private Context context;
        private DialogHelper dialogHelper;
        private Button rightButton;
        private Button leftButton;
        private ImageView qqLoginIcon;
        private ImageView wxLoginIcon;
        private ImageView weiboLoginIcon;
        private boolean isLoggingIn;
        private int roomId;
        private View contentView;
        private IWXAPI wxApi;
        private Tencent tencent;
        /**
         * Set by the QQ callback; expireTime holds an absolute time in milliseconds, not the
         * lifetime the SDK returned.
         */
        private String openId;
        private long expireTime;
        private AccountUtils userManager;

        public WxQqLoginDialog(Context context, DialogHelper dialogHelper, int roomId) {
            this.context = context;
            this.dialogHelper = dialogHelper;
            this.roomId = roomId;
            // The Tencent instance is created once per dialog object, so every loginQq call reuses
            // it.
            this.tencent = Tencent.createInstance(AppInfo.QQ_APP_ID,
                    this.context);
            this.userManager = AccountUtils.getInstance();
        }

        /**
         *调用微信登录
         */
        private void loginWeixin() {
            // The API object is created and registered on every tap, before the check for whether
            // the app is installed.
            wxApi = WXAPIFactory.createWXAPI(context, AppInfo.WX_APP_ID, true);
           
            wxApi.registerApp(AppInfo.WX_APP_ID);
           
            // When the app is missing, a toast is shown and no request is sent; onClick still
            // dismisses the dialog afterwards.
            if (!wxApi.isWXAppInstalled()) {
                Utils.showToast(context,"您没有安装微信");
                return;
            }
            Bundle bundle=new Bundle();
            bundle.putInt("roomid", 123456);
            SendAuth.Req req = new SendAuth.Req(bundle);
            req.scope = "snsapi_userinfo";
            // state carries the room id as text, so room 42 becomes "42". It is returned with the
            // authorisation response, so the room can be recovered there.
            req.state = String.valueOf(roomId);
            wxApi.sendReq(req);
        }

        /**
         *调用QQ登录
         */
        private void loginQq() {
               IUiListener listener = new IUiListener() {
                @Override
                public void onCancel() {
                    Toast.makeText(context.getApplicationContext(), R.string.author_cancel,Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onComplete(Object response) {
                    JSONObject obj = (JSONObject) response;
                    openId = obj.optString("openid");
                    String accesstoken = obj.optString("access_token");
                    // expires_in is in seconds; for example, 7776000 received at time T becomes T
                    // + 7,776,000,000 ms. A missing or zero value leaves expireTime at the current
                    // time, which the check below rejects because it is not strictly later.
                    expireTime = obj.optLong("expires_in");
                    expireTime = System.currentTimeMillis() + (expireTime * 1000);
                    KeyValueStore.log("LoginQQ", "qq_openid is " + openId);
                    KeyValueStore.log("LoginQQ", "expireTimeStr is " + expireTime);
                    KeyValueStore.log("LoginQQ", "currentTimeMillis is " + System.currentTimeMillis());
                    // All three checks must pass: a non-empty token, a non-empty openid and an
                    // expiry still in the future. Otherwise only a failure toast is shown.
                    if (!TextUtils.isEmpty(accesstoken) && !TextUtils.isEmpty(openId) && expireTime > System.currentTimeMillis()) {
                        AccountUtils userManager = AccountUtils.getInstance();
                        // Login type 2 is the same value passed as the first argument to
                        // saveThirdPartyToken, and the login state is set to false before
                        // LoadingActivity starts.
                        userManager.setLoginType(2);

                        userManager.setLoginState(false);
                        userManager.saveThirdPartyToken(2, openId, accesstoken, "" + expireTime);
                        // 登录服务器
                        openLoadingActivity();
                    } else{
                        Toast.makeText(context.getApplicationContext(), R.string.author_fail, Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onError(UiError error) {
                    Toast.makeText(context.getApplicationContext(), R.string.author_fail,Toast.LENGTH_SHORT).show();

                }
            };
            tencent.logout((HostActivity) context);
            tencent.login((HostActivity) context,
                    "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,add_t,add_pic_t,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo",
                    listener);
        }

        /**
         * open loginloadingActivity
         */
        private void openLoadingActivity() {
            // Each of these open methods passes roomId under the key roomid and nothing else.
            Intent intent = new Intent(this.context, LoadingActivity.class);
            intent.putExtra("roomid", roomId);
            this.context.startActivity(intent);
        }

        /**
         * 检查是否有网络链接
         */
        private void showNetworkError() {
            // Shows a toast only when offline; with a working network, the Weibo icon does nothing
            // more.
            if (!Utils.isNetworkAvailable(this.context.getApplicationContext())) {
                Utils.showToast(context, context
                        .getResources().getString(R.string.no_connectivity_internet));
            }

        }

        /**
         * open LoginListActivity
         */
        private void openLoginListActivity() {
            Intent intent = new Intent(this.context, LoginListActivity.class);
            intent.putExtra("roomid", roomId);
            this.context.startActivity(intent);
        }

        /**
         * open RegisterActivity
         */
        private void openRegisterActivity() {
            Intent intent = new Intent(this.context, RegisterActivity.class);
            intent.putExtra("roomid", roomId);
            this.context.startActivity(intent);
        }

        /**
         * 完成变量的初始化
         */
        public View createView() {
            // Resets isLoggingIn and builds a fresh view on each call; the returned view is what
            // the caller hands to its DialogHelper.
            isLoggingIn = false;

            contentView = View.inflate(context, R.layout.login_note_view_layout, null);
            rightButton = (Button) contentView.findViewById(R.id.btn_login_note_right);
            leftButton = (Button) contentView.findViewById(R.id.btn_login_note_left);
            weiboLoginIcon = (ImageView) contentView.findViewById(R.id.iv_weibo_login);
            qqLoginIcon = (ImageView) contentView.findViewById(R.id.iv_qq_login);
            wxLoginIcon = (ImageView) contentView.findViewById(R.id.iv_wx_login);
            rightButton.setOnClickListener(this);
            leftButton.setOnClickListener(this);
            weiboLoginIcon.setOnClickListener(this);
            qqLoginIcon.setOnClickListener(this);
            wxLoginIcon.setOnClickListener(this);
            return contentView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_login_note_left:// 注册
                    openRegisterActivity();
                    break;
                case R.id.btn_login_note_right:// 登录
                    openLoginListActivity();
                    break;
                case R.id.iv_qq_login://qq
                    loginQq();
                    break;
                case R.id.iv_weibo_login://微博
                    showNetworkError();
                    break;
                case R.id.iv_wx_login://微信
                    loginWeixin();
                    break;
                // Clicks from any other view return here and skip the dismiss below.
                default:
                    return;
            }
            // Reached after every handled click, including a WeChat tap that stopped early and a
            // QQ login that is still waiting for its callback.
            dialogHelper.dismiss();
        }
    }
