/*
 * Shows a HostActivity page whose text is the "userId" extra as "ID: n", with 0 when the extra is
 * absent.
 */
package com.alsania.ui.relation;

import android.os.Bundle;

import com.alsania.ui.HostActivity;

/**
 * Supporters of the user in the "userId" extra ("id" is the card page id).
 */
public class RelationPraseActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("支持", "ID: " + getIntent().getIntExtra("userId", 0));
    }
}
