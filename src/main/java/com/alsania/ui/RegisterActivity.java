/*
 * Shows the register title and the room number from "roomid", 0 when absent; nothing is submitted.
 */
package com.alsania.ui;

import android.os.Bundle;

/**
 * Registration page, opened from the login dialog with the "roomid" to return to.
 */
public class RegisterActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("注册", "房间号: " + getIntent().getIntExtra("roomid", 0));
    }
}
