/*
 * Shows the exchange title and both balances read from the intent as plain lines; a missing extra
 * shows as 0.
 */
package com.alsania.ui;

import android.os.Bundle;

/**
 * Exchange page, opened from the recharge page with the balances "money" and "jewel".
 */
public class ConvertActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("兑换", "金币: " + getIntent().getIntExtra("money", 0), "钻石: " + getIntent().getIntExtra("jewel", 0));
    }
}
