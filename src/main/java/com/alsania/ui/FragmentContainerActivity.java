/*
 * Builds any fragment by class name through the fragment factory and fills the screen with it.
 */
package com.alsania.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Shows the fragment whose class is named by the "className" extra; the intent's extras become
 * its arguments.
 */
public class FragmentContainerActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the earlier fragment, so building another
        // here would stack a second one.
        if (savedInstanceState != null) return;
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), getIntent().getStringExtra("className"));
        fragment.setArguments(getIntent().getExtras());
        hostFragment(fragment, null);
    }
}
