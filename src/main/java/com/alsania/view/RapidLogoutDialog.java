/*
 * Takes a login name and password, checks them locally, and sends them as service task 10131
 * through the HostActivity that must be the dialog's context. The reply comes back through handler
 * to onLoginResult, which saves the account. For loginType 0 it then updates the cached user info;
 * for loginType 1 it runs task 10128, resets ConfigManager and broadcasts a session-expired
 * action. canSubmit blocks a second request until a failure allows one again.
 */
package com.alsania.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alsania.domain.UserInfo;
import com.alsania.net.ApiPaths;
import com.alsania.provider.ConfigManager;
import com.alsania.service.ServiceTask;
import com.alsania.ui.HostActivity;
import com.alsania.utils.AccountUtils;
import com.alsania.utils.AccountUtils2;
import com.alsania.utils.Utils;
import com.tutu.ui.R;

import java.util.HashMap;

public class RapidLogoutDialog extends Dialog implements View.OnClickListener {

	private EditText usernameInput;
	private EditText passwordInput;
	private TextView cancelButton;
	private Button submitButton;

	private Context context;
	private String username;
	private String password;
	/**
	 * False while a request is outstanding; set back to true only when the network is unavailable
	 * or the reply is not a success.
	 */
	private Boolean canSubmit = true;

	private UserInfo userInfo;
	private AccountUtils manager;
	/**
	 * Chooses the success branch: 0 updates the cached user info, 1 runs the re-login flow, and
	 * any other value only saves the account.
	 */
	private int loginType = -1;
	
	public RapidLogoutDialog(Context context, int loginType) {
		super(context);
		this.loginType = loginType;
		this.context = context;
		userInfo = AccountUtils2.getUserInfo(context);
		manager = AccountUtils.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rapid_logout_dia);
		usernameInput = (EditText) findViewById(R.id.rapid_logout_username);
		passwordInput = (EditText) findViewById(R.id.rapid_logout_password);
		cancelButton = (TextView) findViewById(R.id.rapid_logout_cancle);
		submitButton = (Button) findViewById(R.id.rapid_logout_submit);

		// 绑定监听器
		bindListeners();
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		cancelButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	/**
	 * <br>
	 * 功能简述:提交登陆 <br>
	 */
	private void submitLogin() {
		// Without a network the request isn't sent and canSubmit is restored, so the user can
		// retry.
		if (!Utils.isNetworkAvailable(context)) {
			Utils.showToast(context,
					context.getResources().getString(
							R.string.no_connectivity_internet));
			canSubmit = true;
			return;
		}

		HashMap<Object, Object> hashMap = new HashMap<>();
		hashMap.put("account", username);
		hashMap.put("password", password);

		// The cast requires the dialog's context to be a HostActivity; replies arrive on handler.
		ServiceTask serviceTask = new ServiceTask(10131, hashMap);
		((HostActivity) context).addTask(serviceTask, context, handler);
	}

	// 登录请求返回信息
	public void onLoginResult(Object... params) {

		// Expects params[0] as the action code and params[1] as the reply map; a null map changes
		// nothing and leaves canSubmit false.
		int action = (Integer) params[0];
		HashMap<String, Object> mHashMap = (HashMap<String, Object>) params[1];
		if (mHashMap != null) {
			Integer retCode = (Integer) mHashMap.get(ApiPaths.statusCodeKey);
			String retMsg = (String) mHashMap.get(ApiPaths.messageKey);
			switch (action) {
			case 10131: {
				if (retCode == ApiPaths.statusFlag) {
						manager.saveAccount(0, username, password);
						if (loginType == 0) {
							UserInfo loggedInUser = AccountUtils2.getUserInfo(context.getApplicationContext());
							loggedInUser.setLoginType(0);
							loggedInUser.setAccount(username);
						} else if (loginType == 1) {
							// The re-login task is queued with a null handler, so its reply isn't
							// handled here.
							ServiceTask reloginTask = new ServiceTask(10128, new HashMap<Object, Object>());
							((HostActivity) context).addTask(reloginTask, context, null);
							ConfigManager.getInstance().reset();
							Intent intent = new Intent();
							intent.setPackage(Utils.getPackageInfo(getContext()).packageName);
							intent.setAction("LEHAI_SESSION_EXPIRED_ACTION");
							intent.putExtra("skip_to_page", 1);
							context.sendBroadcast(intent);
						}
						Utils.showToast(context, retMsg);
						dismiss();
				} else {
					canSubmit = true;
					Utils.showToast(context, retMsg);
				}
			    break;
			}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rapid_logout_cancle:
			dismiss();
			break;
		case R.id.rapid_logout_submit:
			// Both inputs are trimmed before the checks and kept in fields for submitLogin and the
			// success branch.
			username = usernameInput.getText().toString().trim();
			password = passwordInput.getText().toString().trim();
			//登陆名
			if (TextUtils.isEmpty(username)) {
				Utils.showToast(context, "请输入登录名");
				return;
			}
			// The checks run in order and stop at the first failure; a rejected name or password
			// also clears that field.
			if (!Utils.isValidLoginName(username)) {
				Utils.showToast(context, R.string.error_login_name);
				usernameInput.setText("");
				return;
			}

			if (!Utils.isValidPassword(password)) {
				Utils.showToast(context, R.string.error_pwd);
				passwordInput.setText("");
				return;
			}
			//验证密码
			if (TextUtils.isEmpty(password)) {
				Utils.showToast(context, "请输入密码");
				return;
			}
			// Length limits apply after the Utils checks: passwords 6 to 20 characters, names 4 to
			// 18, so a 3-character name that Utils accepted is still rejected here.
			if (password.length() > 20 || password.length() < 6) {
				Utils.showToast(context, "密码不符合规则");
				return;
			}
			if (username.length() > 18 || username.length() < 4) {
				Utils.showToast(context, "用户名不符合规则");
				return;
			}
			if (canSubmit) {
				canSubmit = false;
				submitLogin();

			}
			break;
		}

	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler == null) {
				return;
			}
			// msg.what carries the action code and msg.obj the reply map; arg1 is passed along but
			// onLoginResult doesn't read it.
			onLoginResult(msg.what, msg.obj, msg.arg1);
		}
	};

}
