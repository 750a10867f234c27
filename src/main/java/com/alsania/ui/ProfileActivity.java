/*
 * Shows the profile title and the user id from "id", 0 when absent; "pageInfo" is not shown.
 */
package com.alsania.ui;

import android.os.Bundle;

/**
 * Profile editor of the signed-in user ("id"), opened from the own card with its "pageInfo".
 */
public class ProfileActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("个人资料", "ID: " + getIntent().getIntExtra("id", 0));
    }
}
