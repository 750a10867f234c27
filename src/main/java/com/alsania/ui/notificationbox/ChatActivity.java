/*
 * Shows the chat title, the "fnickname" line only when that extra is present, and the id from
 * "fuid", 0 when absent.
 */
package com.alsania.ui.notificationbox;

import android.os.Bundle;

import com.alsania.ui.HostActivity;

/**
 * Private chat with the user in "fuid" (nickname "fnickname").
 */
public class ChatActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("私信", getIntent().getStringExtra("fnickname"), "ID: " + getIntent().getIntExtra("fuid", 0));
    }
}
