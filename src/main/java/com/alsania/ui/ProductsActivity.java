/*
 * Fills the screen with the recharge fragment from TuTuPageFactory, passing the "from" extra (0
 * when absent); a recreated activity keeps its restored fragment instead.
 */
package com.alsania.ui;

import android.os.Bundle;

import com.alsania.packagetype.tutu.fragment.TuTuPageFactory;

/**
 * Recharge page on a screen of its own; the page shows its back arrow here, which closes it.
 */
public class ProductsActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(TuTuPageFactory.createRechargeOrGoldFragment(getIntent().getIntExtra("from", 0)),
                savedInstanceState);
    }
}
