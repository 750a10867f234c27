/*
 * Builds a screen with a tab strip bound to a ViewPager of four ArmySubTuTuFragment pages, plus a
 * title-bar button that opens a filter dialog for the page currently shown. The button reads that
 * page's lists and selected indexes through the pager adapter and hands them to
 * DialogFactory.showArmyDialog, but only when the page reports data. EventBus events delivered on
 * the main thread swap the title icon, make the button clickable and toggle a tag's visibility.
 * The fragment is registered with EventBus from onCreate until onDestroy. The status-bar spacer is
 * sized only after initView has set the initialized flag.
 */
package com.alsania.packagetype.tutu.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.alsania.common.adapter.FragmentListAdapter;
import com.alsania.domain.event.ArmyEvent;
import com.alsania.fragment.BaseFragment;
import com.alsania.dialog.DialogFactory;
import com.alsania.packagetype.tutu.ui.dialog.ArmyPopupDialog;
import com.alsania.utils.Utils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.view.tab.EqualSpaceTab;
import com.tutu.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArmyTuTuFragment extends BaseFragment implements View.OnClickListener {

    private Dialog titleDialog;
    private ViewPager viewPager;
    private FragmentListAdapter pagerAdapter;
    private ImageView titleRightImage;
    private RelativeLayout titleRightLayout;
    private ArmyPopupDialog armyDialog;
    /**
     * Guards updateTitleBar, which is public and can be called before initView has looked up any
     * views.
     */
    private boolean initialized = false;

    @Override
    public void initData() {
    }

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.tutu_fragment_army_main, null);
    }

    @Override
    protected void initView() {
        titleRightLayout = (RelativeLayout) findView(R.id.layout_army_title_right);
        titleRightImage = (ImageView) findView(R.id.imageView_army_title_right);
        titleRightLayout.setOnClickListener(this);
        EqualSpaceTab equalSpaceTab = (EqualSpaceTab) findView(R.id.tb_army);
        String[] title = getResources().getStringArray(R.array.army_category);

        equalSpaceTab.setConfig(new EqualSpaceTab.EqualSpaceTabBuilder()
                .setTitles(title)
                .setIndicatorWidth(9)
                .setTextSize(15)
                .setNormalColor(R.color.tutu_white_70)
                .setSelectedColor(R.color.WhiteColor)
                .setIndicatorColor(R.color.WhiteColor));
        equalSpaceTab.selectTab(0);
        viewPager = (ViewPager) findView(R.id.vp_army);
        List<BaseFragment> mFragmentlist = new ArrayList<>();

        // Pages are added in pager order, so the page at position n receives "type" n.
        final ArmySubTuTuFragment fragment0 = new ArmySubTuTuFragment();
        Bundle bundle0 = new Bundle();
        bundle0.putInt("type", 0);
        fragment0.setArguments(bundle0);
        mFragmentlist.add(fragment0);

        final ArmySubTuTuFragment fragment1 = new ArmySubTuTuFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("type", 1);
        fragment1.setArguments(bundle1);
        mFragmentlist.add(fragment1);

        final ArmySubTuTuFragment fragment2 = new ArmySubTuTuFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 2);
        fragment2.setArguments(bundle2);
        mFragmentlist.add(fragment2);

        final ArmySubTuTuFragment fragment3 = new ArmySubTuTuFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putInt("type", 3);
        fragment3.setArguments(bundle3);
        mFragmentlist.add(fragment3);

        // A limit of 4 is more than the three neighbours any of the four pages can have, so no
        // page is torn down while swiping.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new FragmentListAdapter(getChildFragmentManager(), mFragmentlist);
        viewPager.setAdapter(pagerAdapter);
        equalSpaceTab.setUpWithViewPager(viewPager);
        // Must be set before the following call, or updateTitleBar returns without doing anything.
        initialized = true;
        updateTitleBar();
    }

    public void updateTitleBar() {
        if (!initialized)
            return;
        // The cast requires the spacer's parent to be a LinearLayout. Giving the spacer the
        // status-bar height keeps the title below the system bar.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findView(R.id.view_immersive_title_bar).getLayoutParams();
        layoutParams.height = StatusBarUtils.getStatusBarHeight();
        StatusBarUtils.setStatusBarColor(getActivity(), findView(R.id.view_immersive_title_bar), R.color.tutu_army_rank_statusbar_color, true);
    }

    public void showArmyDialog() {
        // The cast holds because every page given to the adapter is an ArmySubTuTuFragment.
        ArmySubTuTuFragment fragment = (ArmySubTuTuFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
        armyDialog = DialogFactory.showArmyDialog(ArmyTuTuFragment.this, fragment.getArmyType(), fragment.getAreaList(),
                fragment.getAreaIndex(), fragment.getRankList(), fragment.getRankIndex(), fragment.getTimeList(),
                fragment.getTimeIndex());
    }

    public void resetTitleImage() {
        // The open icon is restored only once a dialog has been shown, and armyDialog is not
        // cleared here.
        if (armyDialog != null) {
            titleRightImage.setImageResource(R.drawable.tutu_icon_army_title_open);
        }
    }

    public void showTitleDialog() {
        // getMeasuredHeight is 0 until the title layout has been measured.
        int height = findView(R.id.layout_army_title).getMeasuredHeight();
        titleDialog = DialogFactory.showTitleDialog(getContext(), height);
    }

    /**
     * For the icon and visibility events, the data is cast to Integer, so any other type throws
     * ClassCastException. Unrecognised event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(ArmyEvent event) {
        switch (event.getType()) {
            case "ARMY_FRAGMENT_CHANGE_TITLE_IMAGE":
                titleRightImage.setImageResource((Integer) event.getData());
                break;

            case "ARMY_FRAGMENT_SHOW_RIGHT_BUTTON":
                titleRightLayout.setClickable(true);
                break;

            case "ARMY_FRAGMENT_CONTROL_RIGHT_TAG_VISIBILITY":
                findView(R.id.textView_army_title_right_tag).setVisibility((Integer) event.getData());
                break;

            default:
                break;
        }

    }

    public void dismissTitleDialog() {
        if (titleDialog != null)
            titleDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_army_title_right) {
            // Taps that come too close together are dropped, so two dialogs cannot open.
            if (Utils.isFastDoubleClick()) {
                return;
            } else {
                ArmySubTuTuFragment fragment = (ArmySubTuTuFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
                // Without data, a toast is shown instead and the icon keeps its current state.
                if (fragment.getArmyData() != null) {
                    titleRightImage.setImageResource(R.drawable.tutu_icon_army_title_close);
                    showArmyDialog();
                } else
                    Utils.showToast(R.string.army_dialog_nodata);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog when the fragment pauses so it does not stay over a screen that is no
        // longer active.
        if (armyDialog != null) {
            armyDialog.dismiss();
        }
    }
}
