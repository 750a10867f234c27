/*
 * Shows a ranking list for one category and subcategory: the first three entries go to an
 * AnchorListTuTuHeader and the rest to a ListView with a load-more footer. Pages of 20 are
 * requested through RankListLoader on every resume, on pull-down, and when scrolling reaches the
 * bottom. Replies come back through a static handler holding a weak reference into handleResult.
 * Pull-down and scroll requests set a shared loading flag that the other paths check, and
 * startIndex tells handleResult whether to replace the list or append to it.
 */
package com.alsania.packagetype.tutu.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alsania.adapter.RankListAdapter;
import com.alsania.domain.RankGroup;
import com.alsania.fragment.BaseFragment;
import com.alsania.helper.RankListLoader;
import com.alsania.statistics.EventAction;
import com.alsania.statistics.EventTracker;
import com.alsania.statistics.TrackEventBuilder;
import com.alsania.net.ApiPaths;
import com.alsania.packagetype.tutu.ui.view.AnchorListTuTuHeader;
import com.alsania.ui.HostActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshAnchorView;
import com.tutu.ui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class PkRankListTuTuFragment extends BaseFragment implements AbsListView.OnScrollListener,
        PullToRefreshAnchorView.OnHeaderRefreshListener {

    private HostActivity activity;
    private PullToRefreshAnchorView refreshView;
    private RankListAdapter adapter;
    private ListView listView;
    private LoadMoreFooter loader;
    private View footerView;

    /**
     * category and subcategory come from the arguments and go into every request and tracking
     * event.
     */
    private int category;
    private int subcategory;
    /**
     * Passed to the adapter and to the header's PK description.
     */
    private int position;
    private AnchorListTuTuHeader header;
    /**
     * Background shown behind the header only while the list sits at its top, see onScroll.
     */
    private View blankBg;

    /**
     * 0 marks the next reply as a first page that replaces the list; otherwise it is the count
     * received since the last reset.
     */
    private int startIndex = 0;
    private boolean loading = false;
    /**
     * Cleared by any reply with fewer than 20 entries, which stops scroll loading.
     */
    private boolean hasMore = true;
    private ArrayList<RankGroup> items = new ArrayList<>();
    /**
     * Last state from onScrollStateChanged; onScroll loads more only while it is not idle, so
     * onScroll calls made while the list is idle never request a page.
     */
    private int scrollState;
    private Handler handler;

    public static PkRankListTuTuFragment newInstance(int category, int subcategory, int position) {
        PkRankListTuTuFragment fragment = new PkRankListTuTuFragment();
        Bundle args = new Bundle();
        args.putInt("category", category);
        args.putInt("subcategory", subcategory);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps the refresh type to View, FlipDown or FlipUp and reports each entry's room id; unknown
     * types report nothing. Any exception is swallowed, so reporting cannot stop handleResult.
     */
    private void reportRankList(String dataType, ArrayList<RankGroup> rankList) {
        try {
            EventAction  action = null;
            if ("enter_refresh".equals(dataType)) {
                action = EventAction.View;
            } else if ("dropdown_refresh".equals(dataType)) {
                action = EventAction.FlipDown;
            } else if ("pull_up_loading".equals(dataType)) {
                action = EventAction.FlipUp;
            }
            if (action == null) {
                return;
            }

            JSONArray roomJson = new JSONArray();
            if (rankList != null && rankList.size() > 0) {
                for (int index = 0; index < rankList.size(); index++) {
                    roomJson.put(rankList.get(index).getRoom().getRoomId());
                }
            }
            EventTracker.getInstance().track(TrackEventBuilder.create()
                    .module("Ranking")
                    .page("RankingList")
                    .element("RoomList")
                    .action(action)
                    .param("rankTypeId", Integer.valueOf(category))
                    .param("subtype", Integer.valueOf(subcategory))
                    .param("rooms", roomJson.toString())
                    .build());
        } catch (Exception e) {
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_notification_follow);
        loader = new LoadMoreFooter(activity);
        footerView = loader.createView();
        // The adapter starts on the full items list; handleResult later hands it only the entries
        // after the first three.
        adapter = new RankListAdapter(activity, items, category, subcategory, position);
        header = new AnchorListTuTuHeader(getContext());
        // Header and footer are added before setAdapter; on older Android versions adding them
        // afterwards throws.
        listView.addHeaderView(header);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnScrollListener(this);
        refreshView = (PullToRefreshAnchorView) findViewById(R.id.refresh_notification_follow);
        refreshView.setHeaderBgColor(getResources().getColor(R.color.tutu_rank_refresh_bg_color));
        refreshView.setRefreshTextColor(getResources().getColor(R.color.WhiteColor));
        refreshView.setOnHeaderRefreshListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * Loading is cleared and the pull ended before the map is read, so a null map or an error
     * status still frees the next request.
     */
    public void handleResult(Object... obj) {
        loading = false;
        refreshView.stopRefresh();
        int msgId = (int) obj[0];
        HashMap<Object, Object> map = (HashMap<Object, Object>) obj[1];
        if (map != null) {
            int statusCode = (int) map.get(ApiPaths.statusCodeKey);
            String statusMessage = (String) map.get(ApiPaths.messageKey);
            switch (msgId) {
                case RankListLoader.MSG_RANK_LIST: {
                    if (statusCode == ApiPaths.statusFlag) {
                        ArrayList<RankGroup> rankList = (ArrayList<RankGroup>) map.get("items");
                        if (rankList == null) {
                            // A missing list only sets footer state 2; items, startIndex and
                            // hasMore stay unchanged and nothing is reported.
                            loader.setState(2);
                            return;
                        }
                        reportRankList((String) map.get("refresh_type"), rankList);
                        // startIndex 0 means a resume or pull request. Example: with 45 entries
                        // shown, a resume reply of 20 clears them, leaving 20 entries and
                        // startIndex 20.
                        if (startIndex == 0) {
                            items.clear();
                        }
                        startIndex += rankList.size();

                        // A short page is the last: 13 entries give hasMore false and footer state
                        // 2, while exactly 20 keep it true.
                        hasMore = !(rankList.size() < 20);
                        loader.setState(hasMore ? 0 : 2);
                        items.addAll(rankList);
                        // With no entries at all, the blank background is hidden.
                        if (items.size() == 0) {
                            blankBg.setVisibility(View.GONE);
                        }
                        // the first three entries are shown in the header, the rest in the list
                        header.setRankDataWithSubtype(items, category, subcategory);
                        header.setPKDescription(position);
                        // Example: 25 entries give the adapter entries 3 to 24, 22 in all; with 3
                        // or fewer it gets an empty list.
                        adapter.setItems(items.size() > 3 ? items.subList(3, items.size()) : new ArrayList<RankGroup>());
                    } else {
                        Utils.showToast(statusMessage);
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.anchor_list_fragment, null);
    }

    @Override
    protected void initView() {
        // Arguments are read before initViews because the adapter and header are built with them.
        Bundle arg = getArguments();
        category = arg.getInt("category");
        subcategory = arg.getInt("subcategory");
        position = arg.getInt("position");
        activity = (HostActivity) getActivity();
        blankBg = findViewById(R.id.v_blank_bg);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new PkRankListHandler(new WeakReference<>(this));
    }

    @Override
    public void onDestroy() {
        // Queued rank-list replies are removed; the weak reference covers anything else.
        handler.removeMessages(RankListLoader.MSG_RANK_LIST);
        super.onDestroy();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshAnchorView view) {
        // A page still loading ends the pull with its reply, which must not land on offset 0.
        if (loading) return;
        loading = true;
        startIndex = 0;
        // Offset 0 and page size 20; loading stays set until handleResult runs.
        RankListLoader.requestRankList((HostActivity) getActivity(), subcategory, 0, 20, category, handler, "dropdown_refresh");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the first page, so returning to the screen replaces the list,
        // unless a page is still loading.
        if (loading) return;
        startIndex = 0;
        // Offset 0 with the enter_refresh type, which handleResult reports as a View event.
        RankListLoader.requestRankList(activity, subcategory, 0, 20, category, handler, "enter_refresh");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Visible only at the top, with entries loaded and the header moved up by less than 5 dp.
        // Example: at density 2 the limit is 10 px, so a header y of -8 shows it and -12 hides it.
        blankBg.setVisibility(firstVisibleItem == 0 && items.size() > 0
                && -header.getY() < DensityUtils.dpToPx(ShowSelfApp.getAppContext(), 5) ? View.VISIBLE : View.GONE);
        if (scrollState != SCROLL_STATE_IDLE) {
            // 判断是否滚动到底部
            if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1 && hasMore && !loading) {
                loading = true;
                // The offset is items.size(), which also counts the three header entries: with 20
                // entries held, the next page starts at 20.
                RankListLoader.requestRankList((HostActivity) getActivity(), subcategory, items.size(), 20, category, handler, "pull_up_loading");
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    /**
     * Static with a weak reference, so queued replies don't keep the fragment alive; exceptions
     * from handleResult are logged.
     */
    private static class PkRankListHandler extends Handler {

        private WeakReference<PkRankListTuTuFragment> fragmentRef;

        PkRankListHandler(WeakReference<PkRankListTuTuFragment> fragmentRef) {
            this.fragmentRef = fragmentRef;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (fragmentRef.get() == null ) {
                    return;
                }
                fragmentRef.get().handleResult(msg.what, msg.obj, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
