/*
 * Titles the page by tab: only 2 gives the fans title, while 1, a missing extra or any other value
 * gives the follow title.
 */
package com.alsania.ui;

import android.os.Bundle;

/**
 * Follow list ("tab" 1) or fans list ("tab" 2) of the user in "fuid".
 */
public class FriendActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage(getIntent().getIntExtra("tab", 1) == 2 ? "粉丝" : "关注", "ID: " + getIntent().getIntExtra("fuid", 0));
    }
}
