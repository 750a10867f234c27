/*
 * Shows the login title and the room number from "roomid", 0 when absent; no sign-in happens on
 * this screen.
 */
package com.alsania.ui.login;

import android.os.Bundle;

import com.alsania.ui.HostActivity;

/**
 * Account login page, opened from the login dialog with the "roomid" to return to.
 */
public class LoginListActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("登录", "房间号: " + getIntent().getIntExtra("roomid", 0));
    }
}
