/*
 * Shows the car title and the user id from "id" as text, 0 when absent; only that extra is shown.
 */
package com.alsania.ui;

import android.os.Bundle;

/**
 * Cars of the user in the "id" extra; the card hands the loaded cars in "list".
 */
public class MotoringMoreActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("座驾", "ID: " + getIntent().getIntExtra("id", 0));
    }
}
