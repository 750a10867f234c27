/*
 * Shows only a plain page with the join-army title; it reads no extras and sends no request.
 */
package com.alsania.ui;

import android.os.Bundle;

/**
 * Army joining page, opened from the own card when the user has no army.
 */
public class JoinTeamGroupActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("加入军团");
    }
}
