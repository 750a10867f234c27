/*
 * Shows the medal title and the user id from "id", 0 when absent; the handed medal lists are not
 * read here.
 */
package com.alsania.ui.activity.card;

import android.os.Bundle;

import com.alsania.ui.HostActivity;

/**
 * Medals of the user in the "id" extra; the card hands the loaded medal lists and counts.
 */
public class CardMedalMoreActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("勋章", "ID: " + getIntent().getIntExtra("id", 0));
    }
}
