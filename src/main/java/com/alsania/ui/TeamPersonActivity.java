/*
 * Shows the army title, the "name" extra when present (showPage skips null) and the id from "jid",
 * 0 when absent.
 */
package com.alsania.ui;

import android.os.Bundle;

/**
 * Army page of the army in "jid" (with its "name" when the caller knows it).
 */
public class TeamPersonActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("军团", getIntent().getStringExtra("name"), "ID: " + getIntent().getIntExtra("jid", 0));
    }
}
