/*
 * Shows the loading title and the room number from "roomid", 0 when the extra is absent; no login
 * is performed here.
 */
package com.alsania.ui;

import android.os.Bundle;

/**
 * Login loading page, opened after a third-party sign-in with the "roomid" to return to.
 */
public class LoadingActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("登录中", "房间号: " + getIntent().getIntExtra("roomid", 0));
    }
}
