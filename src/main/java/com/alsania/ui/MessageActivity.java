/*
 * Shows only a plain page with the message title; it reads no extras.
 */
package com.alsania.ui;

import android.os.Bundle;

/**
 * Message box, opened from the own card.
 */
public class MessageActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("消息");
    }
}
