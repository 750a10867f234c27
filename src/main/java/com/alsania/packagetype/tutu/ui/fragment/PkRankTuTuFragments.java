/*
 * Shows one ranking category as swipeable sub-board pages with a tab strip above them. newInstance
 * packs the category id and sub-board list into the arguments, and onCreate reads both back before
 * calling super.onCreate. initView gives the pager its adapter and a 4 dp page margin, then binds
 * the tab strip to it. Each sub-board becomes one child page built from the category, the
 * sub-board id and its index, and titled with the sub-board name.
 */
package com.alsania.packagetype.tutu.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsania.domain.SubBoard;
import com.alsania.fragment.BaseFragment;
import com.alsania.packagetype.tutu.ui.view.RankingListSubTab;
import com.tutu.ui.R;

import java.util.ArrayList;

public class PkRankTuTuFragments extends BaseFragment {

    /**
     * Holds -1 only until onCreate reads the arguments; Bundle.getInt returns 0 if the key is
     * absent.
     */
    private int category = -1;
    private ArrayList<SubBoard> subBoards;
    private RankingListSubTab subTab;
    private ViewPager viewPager;
    private PkRankPagerAdapter pagerAdapter;

    @Override
    public void initData() {

    }

    @Override
    protected View createView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.tutu_follow_notifications, null);
    }

    @Override
    protected void initView() {
        subTab = (RankingListSubTab) findView(R.id.tab);
        viewPager = (ViewPager) findView(R.id.pagers);
        pagerAdapter = new PkRankPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Converts 4 dp to pixels for the screen density, e.g. density 2.0 gives 8 px; the cast
        // drops any fraction.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        viewPager.setPageMargin(margin);
        subTab.setUpPager(viewPager);

    }

    public static PkRankTuTuFragments newInstance(int category, ArrayList<SubBoard> subBoards) {
        PkRankTuTuFragments fragment = new PkRankTuTuFragments();
        Bundle args = new Bundle();
        args.putInt("category", category);
        args.putSerializable("subBoards", subBoards);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments must have been set through newInstance; otherwise getArguments returns null
        // and this line throws.
        Bundle args = getArguments();
        category = args.getInt("category");
        subBoards = (ArrayList<SubBoard>) args.getSerializable("subBoards");
        super.onCreate(savedInstanceState);
    }

    /**
     * A non-static inner class, so it reads the enclosing fragment's category and subBoards, which
     * onCreate must have set before the pager asks for pages.
     */
    public class PkRankPagerAdapter extends FragmentPagerAdapter {
        PkRankPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every page shares the category but gets its own sub-board id and position.
            return PkRankListTuTuFragment.newInstance(category, subBoards.get(position).getId(), position);
        }

        @Override
        public int getCount() {
            // The page count equals the sub-board count; a null list throws here.
            return subBoards.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return subBoards.get(position).getName();
        }
    }
}
