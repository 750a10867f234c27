/*
 * Ranking screen that either shows a single placeholder image or loads the rank types from the
 * server and builds one pager page per type under a tab strip. initView picks the branch from
 * LevelIconUtils: with a non-empty placeholder URL, the status bar spacer collapses to zero height
 * and the image loads, with no request made. Otherwise initStatusBar finds the tab strip and pager
 * and sizes the spacer, and requestRankTypes asks for the boards. The reply goes through
 * handleRankListResponse into setupPager, which builds the adapter, binds the tab strip and logs a
 * selection event for the first type and for each later page change. The loading flag keeps at
 * most one request in flight.
 */
package com.alsania.packagetype.tutu.ui.fragment;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsania.domain.RankListParser;
import com.alsania.domain.RankType;
import com.alsania.fragment.BaseFragment;
import com.alsania.http.HttpRequest;
import com.alsania.http.HttpResponseListener;
import com.alsania.http.RequestParams;
import com.alsania.image.ImageLoader2;
import com.alsania.image.LevelIconUtils;
import com.alsania.net.ApiPaths;
import com.alsania.statistics.EventAction;
import com.alsania.statistics.EventTracker;
import com.alsania.statistics.TrackEventBuilder;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.WindowUtils;
import com.alsania.view.rankingList.RankingListTab;
import com.tutu.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RankingListTuTuFragment extends BaseFragment {

    private RankingListTab rankingListTab;
    private ViewPager viewPager;
    private RankingListPagerAdapter pagerAdapter;
    /**
     * Set only from a successful reply; setupPager and the page-change listener both index into
     * it.
     */
    private ArrayList<RankType> rankTypes;
    /**
     * True while a rank type request is in flight; requestRankTypes ignores calls while it is set.
     */
    private boolean loading = false;
    /**
     * Set at the end of initStatusBar; refreshStatusBar does nothing until then, so it stays a
     * no-op on the placeholder path.
     */
    private boolean statusBarInited = false;

    @Override
    public void initData() {

    }

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.tutu_fragment_ranking_list, null);
    }

    @Override
    protected void initView() {
        // A non-empty URL here means the ranking is replaced by the placeholder image and no rank
        // types are requested.
        final String emptyImageUrl = LevelIconUtils.getRankEmptyImageUrl();

        final ImageView emptyView = (ImageView) findView(R.id.iv_rank_list_empty);
        if (!TextUtils.isEmpty(emptyImageUrl)) {
            View statusBar = findView(R.id.v_fragment_rank_list_status_bar);
            // Zero height hides the spacer so the placeholder can reach the top of the screen.
            statusBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0));
            StatusBarUtils.setStatusBarView(getActivity(), statusBar, R.color.transparent, true);
            emptyView.setVisibility(View.VISIBLE);
            // Posted to a handler on the current thread, so the image starts loading after
            // initView has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ImageLoader2.load(getContext(), emptyImageUrl, emptyView);
                }
            });
        } else {
            emptyView.setVisibility(View.GONE);
            initStatusBar();
            // Must follow initStatusBar, because setupPager uses the pager and tab strip that
            // initStatusBar looks up.
            requestRankTypes();
        }
    }

    public void initStatusBar() {
        WindowUtils.init(getActivity());

        rankingListTab = (RankingListTab) findView(R.id.tabs);
        viewPager = (ViewPager) findView(R.id.pager);

        //设置状态栏高度和颜色，
        View statusBar = findView(R.id.v_fragment_rank_list_status_bar);
        // The spacer is as tall as the status bar, so the content below it starts under the bar.
        statusBar.setLayoutParams(
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight()));
        StatusBarUtils.setStatusBarColor(getActivity(), statusBar, R.color.tutu_rank_statusbar_color,false);
        statusBarInited = true;
    }

    /**
     * Re-applies the colour set by initStatusBar; returns early if initStatusBar has not run or
     * the spacer is not found.
     */
    public void refreshStatusBar(){
        if (!statusBarInited){
            return;
        }

        View statusBar = findView(R.id.v_fragment_rank_list_status_bar);
        if (statusBar == null){
            return;
        }
        StatusBarUtils.setStatusBarColor(getActivity(), statusBar, R.color.tutu_rank_statusbar_color,false);
    }

    private void requestRankTypes() {
        if (!loading) {
            loading = true;
            RequestParams params = new RequestParams();
            String url = HttpRequest.buildUrl(ApiPaths.rankDefPath, 1);
            RankListParser parser = new RankListParser();
            // The host activity is passed with the request; the reply arrives through the listener
            // below.
            HttpRequest httpRequest = new HttpRequest(url, params, parser, getHostActivity());
            httpRequest.execute(new HttpResponseListener() {
                @Override
                public void onRequestFinish(HttpRequest httpRequest, Object object) {
                    // Cleared here and again in handleRankListResponse, so the flag drops on any
                    // reply, including a null one.
                    loading = false;
                    HashMap<Object, Object> jsonResult = (HashMap<Object, Object>) object;
                    handleRankListResponse(jsonResult);
                }
            });
        }
    }

    private void handleRankListResponse(HashMap<Object, Object> jsonResult) {
        loading = false;
        if (jsonResult != null) {
            // The cast unboxes, so a reply without a status code throws a NullPointerException.
            int statusCode = (int) jsonResult.get(ApiPaths.statusCodeKey);
            String error = (String) jsonResult.get(ApiPaths.messageKey);
            // Any other status shows the server's message, and no pager is built.
            if (statusCode == ApiPaths.statusFlag) {
                rankTypes = (ArrayList<RankType>) jsonResult.get("boards");
                setupPager();
            } else {
                Utils.showMessage(getActivity(), error);
            }
        }
        // The progress dialog is dismissed on every path, including a null reply.
        Utils.dismissProgressDialog(getActivity());
    }

    public void setupPager() {
        // A fresh adapter is built from the current rankTypes; a reply without "boards" leaves
        // rankTypes null, and the size check below then throws.
        pagerAdapter = new RankingListPagerAdapter(getChildFragmentManager(), rankTypes);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new RankingPageChangeListener());
        // The first type is logged here as selected, with the same event fields that
        // onPageSelected uses for later pages; nothing is logged for an empty list.
        if (rankTypes.size() > 0) {
            EventTracker.getInstance().track(TrackEventBuilder.create()
                    .setCategory("Ranking")
                    .setPage("RankingList")
                    .setElement("ComboboxItem")
                    .setAction(EventAction.Click)
                    .put("ranTypeId", rankTypes.get(0).getId())
                    .build());
        }

        // The tab strip gets both the pager and the type list, the same list the adapter uses, so
        // tabs and pages line up by index.
        rankingListTab.bindPager(viewPager, rankTypes);
    }

    public class RankingListPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds the list passed in, so pages follow its order and size.
         */
        private ArrayList<RankType> pageItems;

        RankingListPagerAdapter(FragmentManager fm, ArrayList<RankType> pageItems) {
            super(fm);
            this.pageItems = pageItems;
        }

        @Override
        public Fragment getItem(int position) {
            RankType rankType = pageItems.get(position);
            // Types 1, 2 and 3 (anchor, star and PK ranks) all show the rank page, and the rank type id
            // is passed on as their category. Any other type yields null.
            switch (rankType.getType()) {
                case 1:
                    return PkRankTuTuFragments.newInstance(rankType.getId(), rankType.getSubBoards());
                case 2:
                    return PkRankTuTuFragments.newInstance(rankType.getId(), rankType.getSubBoards());
                case 3:
                    return PkRankTuTuFragments.newInstance(rankType.getId(), rankType.getSubBoards());
            }
            return null;
        }

        @Override
        public int getCount() {
            return pageItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageItems.get(position).getName();
        }
    }

    /**
     * Only onPageSelected does any work; it indexes rankTypes with the page position, which
     * matches because the adapter is built from the same list.
     */
    private class RankingPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            EventTracker.getInstance().track(TrackEventBuilder.create()
                    .setCategory("Ranking")
                    .setPage("RankingList")
                    .setElement("ComboboxItem")
                    .setAction(EventAction.Click)
                    .put("ranTypeId", rankTypes.get(position).getId())
                    .build());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
