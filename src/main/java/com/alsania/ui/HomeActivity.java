/*
 * Shows only a plain page with the home title through HostActivity.showPage; it loads nothing.
 */
package com.alsania.ui;

import android.os.Bundle;

/**
 * Home screen of the other app variant (TuTuPageFactory picks HomeTuTuActivity under com.tutu.ui).
 */
public class HomeActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("首页");
    }
}
