/*
 * Builds the settings page in code, with no layout file. It is a white vertical column holding a
 * black title and a gray line with the installed app's versionName.
 */
package com.alsania.fragment;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Settings page, opened from the own card through FragmentContainerActivity: the title and the
 * app version.
 */
public class SettingFragment extends BaseFragment {

    @Override
    protected View createView() {
        LinearLayout page = new LinearLayout(getActivity());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);
        // Converts 16 dp to pixels; at density 2.0 this gives 32 px of padding on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        page.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(getActivity());
        title.setText("设置");
        title.setTextSize(20);
        title.setTextColor(Color.BLACK);
        page.addView(title);
        TextView version = new TextView(getActivity());
        version.setTextColor(Color.DKGRAY);
        // If the package cannot be found, the error is only logged and the version line stays
        // empty, but it is still added to the page.
        try {
            version.setText("版本 " + getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        page.addView(version);
        return page;
    }
}
