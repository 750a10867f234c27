/*
 * Placeholder page that shows one centered text label. newInstance creates it with its "from"
 * value stored in the fragment arguments.
 */
package com.alsania.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The other app variant's "get gold" page; "from" tells which screen opened it.
 */
public class GetGoldFragment extends BaseFragment {

    public static GetGoldFragment newInstance(int from) {
        GetGoldFragment fragment = new GetGoldFragment();
        Bundle args = new Bundle();
        // Kept in the arguments Bundle, so the value survives the system re-creating the fragment.
        args.putInt("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView() {
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        view.setText("获取金币");
        return view;
    }
}
