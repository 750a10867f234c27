/*
 * Shows the ward title and the user id from "id", 0 when absent; "list" is not read here.
 */
package com.alsania.ui;

import android.os.Bundle;

/**
 * Wards of the user in the "id" extra; the card hands the loaded wards in "list".
 */
public class WardMoreActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("守护", "ID: " + getIntent().getIntExtra("id", 0));
    }
}
