/*
 * Shows a category tab as a list of room themes with a poster header, a load-more footer and a
 * dismissible banner that recommends one room. A first-page request (id 20017) runs when the page
 * first becomes visible or is pulled down. A load-more request (id 20018) appends rooms to the
 * last theme when the list reaches its end. Both requests go through the host activity's task
 * queue and reply on the fragment's Handler into handleResult. The shared loading flag lets only
 * one request be in flight and is cleared when any reply arrives. The poster header pauses during
 * drags, while the fragment is paused, and on fling events from EventBus.
 */
package com.alsania.packagetype.tutu.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.domain.event.CategoryPosterEvent;
import com.alsania.fragment.BaseFragment;
import com.alsania.image.ImageLoader2;
import com.alsania.image.LevelIconUtils;
import com.alsania.statistics.EventAction;
import com.alsania.statistics.EventTracker;
import com.alsania.statistics.TrackEventBuilder;
import com.alsania.net.ApiPaths;
import com.alsania.packagetype.tutu.ui.adapter.RoomThemeAdapter;
import com.alsania.packagetype.tutu.ui.view.CategoryRoomTuTuListView;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.show.bean.ShowRoomThemeInfo;
import com.alsania.ui.HostActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.RoomNavigator;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;
import com.tutu.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class CategoryRoomTuTuFragment extends BaseFragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {
    private HostActivity activity;
    private Context context;
    private RelativeLayout rootLayout;
    private CategoryRoomTuTuListView listView;
    private LoadMoreFooter loader;
    private PullToRefreshView pullRefresh;
    private RoomThemeAdapter adapter;
    private View loadingView;
    /**
     * Time the last first-page request was sent; load-more requests leave it alone. onResume
     * reloads once ten minutes have passed since it.
     */
    private long lastRefreshTime;

    /**
     * Paging offset sent as startindex. After a first-page reply it is the size of the last
     * theme's room list, and after a load-more reply it is that list's new size, so it counts the
     * rooms the extended theme already holds.
     */
    private int startIndex = 0;
    /**
     * Starts false, so reaching the end does nothing until a first-page reply has put at least one
     * theme in themes. loadMoreThemes reads that last theme, so it depends on this order.
     */
    private boolean hasMore = false;
    /**
     * Last value from setUserVisibleHint; initView and onResume load only when it is true.
     */
    private boolean visibleToUser;
    private boolean loading = false;
    /**
     * The list handed to the adapter on each reply. A successful first page with themes replaces
     * its contents; load-more only grows the room list of its last element.
     */
    private LinkedList<ShowRoomThemeInfo> themes = new LinkedList<>();
    /**
     * Context values from the latest successful first-page reply, passed to the poster header
     * together with the poster data.
     */
    private HashMap<String, String> contextMap;

    private RelativeLayout recommendLayout;
    private ImageView recommendAvatar;
    private TextView recommendName;
    private ImageView recommendClose;
    /**
     * Room shown in the banner, set by showRecommend each time it makes the banner visible; a
     * banner click enters this room.
     */
    private ShowRoomInfo recommendRoom;
    /**
     * Set when the close icon is tapped and never reset. For the rest of this fragment's life,
     * showRecommend returns early and each first-page reply leaves the banner hidden.
     */
    private boolean recommendDismissed;

    /**
     * Sends the first-page request with the current startIndex; callers set startIndex to 0 first.
     * The refresh type is sent as refresh_type, and handleResult reads refresh_type from the reply
     * to pick the tracking action.
     */
    private void requestRooms(String dataType) {
        if (loading) {
            return;
        }
        // Set before the task is queued, so a pull, scroll or resume that fires meanwhile returns
        // early; only handleResult clears it.
        loading = true;
        loader.setState(0);
        lastRefreshTime = System.currentTimeMillis();
        HashMap<Object, Object> map = new HashMap<>();
        map.put("startindex", startIndex);
        map.put("recordnum", 20);
        map.put("tag_id", 1);
        map.put("refresh_type", dataType);
        // handleResult matches the reply by this id in its switch.
        ServiceTask task = new ServiceTask(20017, map);
        getHostActivity().addTask(task, getHostActivity(), handler);
    }

    /**
     * Reports the rooms of a first-page reply. enter_refresh, dropdown_refresh and pull_up_loading
     * map to View, FlipDown and FlipUp; any other type, null included, reports nothing.
     */
    private void reportRoomList(String dataType, LinkedList<ShowRoomThemeInfo> themeList) {
        EventAction action = null;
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
        // Room ids of all themes are flattened in order, and themes without rooms are skipped.
        // Example: themes holding [a, b], none, and [c] give [a, b, c].
        JSONArray roomJson = new JSONArray();
        if (themeList != null && themeList.size() > 0) {
            for (int themeIndex = 0; themeIndex < themeList.size(); themeIndex++) {
                ArrayList<ShowRoomInfo> rooms = themeList.get(themeIndex).roominfolist;
                if (rooms == null || rooms.size() <= 0) {
                    continue;
                }
                for (int roomIndex = 0; roomIndex < rooms.size(); roomIndex++) {
                    roomJson.put(rooms.get(roomIndex).roomid);
                }
            }
        }
        EventTracker.getInstance().track(TrackEventBuilder.create()
                .module("Navigation")
                .page("Tabs")
                .element("RoomList")
                .action(action)
                .param("tabName", "1")
                .param("rooms", roomJson.toString())
                .build());
    }

    /**
     * Reports a load-more page as FlipUp; a null or empty list still sends an event with an empty
     * array.
     */
    private void reportRoomIds(ArrayList<ShowRoomInfo> roomList) {
        JSONArray roomJson = new JSONArray();
        if (roomList != null && roomList.size() > 0) {
            for (int index = 0; index < roomList.size(); index++) {
                roomJson.put(roomList.get(index).roomid);
            }
        }
        EventTracker.getInstance().track(TrackEventBuilder.create()
                .module("Navigation")
                .page("Tabs")
                .element("RoomList")
                .action(EventAction.FlipUp)
                .param("tabName", "1")
                .param("rooms", roomJson.toString())
                .build());
    }

    /**
     * Fills the banner with one room picked at random from the first theme only. If that theme has
     * no rooms, the banner stays hidden as handleResult left it.
     */
    private void showRecommend(LinkedList<ShowRoomThemeInfo> themeList) {
        if (recommendDismissed) {
            return;
        }
        if (themeList != null && themeList.size() > 0) {
            ArrayList<ShowRoomInfo> list = themeList.get(0).roominfolist;
            if (list != null && list.size() > 0) {
                recommendLayout.setVisibility(View.VISIBLE);
                // nextInt(n) returns 0 to n - 1, so with 5 rooms any position from 0 to 4 can be
                // chosen, and each reply may pick a different room.
                int pos = new Random().nextInt(list.size());
                recommendRoom = list.get(pos);
                recommendName.setText(recommendRoom.nickname);
                ImageLoader2.displayImage(activity, recommendRoom.avatar, recommendAvatar);
            }
        }
    }

    /**
     * Receives the message id and reply map from the handler. The pull header is stopped and
     * loading cleared first, so a null map, an error status or an unknown id still ends the pull
     * and lets the next request go out.
     */
    private void handleResult(Object... obj) {
        pullRefresh.stopRefresh();
        loading = false;
        int msgId = (Integer) obj[0];
        HashMap<Object, Object> map = (HashMap<Object, Object>) obj[1];
        if (map != null) {
            // Unboxing throws if the reply lacks a status code; the handler's catch then hides the
            // loading indicator.
            int result = (int) map.get(ApiPaths.statusCodeKey);
            String resultMessage = (String) map.get(ApiPaths.messageKey);
            switch (msgId) {
                case 20017:
                    // The banner is hidden on every first-page reply, success or error; only
                    // showRecommend shows it again.
                    recommendLayout.setVisibility(View.GONE);
                    if (result == ApiPaths.statusFlag) {
                        LinkedList<ShowRoomThemeInfo> data = (LinkedList<ShowRoomThemeInfo>) map.get("themelist");
                        contextMap = (HashMap<String, String>) map.get("contextMap");
                        JSONArray posterArray = (JSONArray) map.get("poster");
                        JSONArray posterArray2 = (JSONArray) map.get("posters2");
                        // The poster header is refreshed on every successful reply, even one
                        // without themes; its data comes from readPosterJson and can be null.
                        listView.setHeaderData(readPosterJson(), contextMap);
                        // A missing or empty theme list leaves themes, startIndex and hasMore as
                        // they were, though the adapter is still refreshed below.
                        if (data != null && !data.isEmpty()) {
                            reportRoomList((String) map.get("refresh_type"), data);
                            themes.clear();
                            themes.addAll(data);
                            // Example: three themes whose last holds 12 rooms give startIndex 12,
                            // so the next load-more asks that theme for rooms from 12 on.
                            startIndex = themes.get(themes.size() - 1).roominfolist.size();
                            showRecommend(data);
                            // Set true after any non-empty first page, whatever its size; only a
                            // load-more reply finds the end of paging.
                            hasMore = true;
                            loader.setState(0);
                        }
                    } else {
                        Utils.showToast(getActivity(), resultMessage);
                        Utils.hideLoading(getActivity());
                        // Error replies return before the adapter refresh, so the shown list stays
                        // as it was, and so does the paging offset of its last theme.
                        if (!themes.isEmpty()) startIndex = themes.get(themes.size() - 1).roominfolist.size();
                        return;
                    }
                    break;
                case 20018:
                    if (result == ApiPaths.statusFlag) {
                        ArrayList<ShowRoomInfo> list = (ArrayList<ShowRoomInfo>) map.get("entities");
                        reportRoomIds(list);
                        if (list == null || list.isEmpty()) {
                            hasMore = false;
                        } else {
                            // A short page is the last. Example: 20 rooms keep paging and 7 stop
                            // it, so a final page of exactly 20 costs one more request, which
                            // returns empty and ends paging above.
                            if (list.size() < 20) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            // more rooms are appended to the last theme
                            ShowRoomThemeInfo theme = themes.get(themes.size() - 1);
                            theme.roominfolist.addAll(list);
                            startIndex = theme.roominfolist.size();
                        }
                        // Footer state 0 while more may come, 3 once the last page has arrived.
                        loader.setState(hasMore ? 0 : 3);
                    } else {
                        Utils.showToast(getActivity(), resultMessage);
                        Utils.hideLoading(getActivity());
                        return;
                    }
                    break;
                // Replies with other ids only hide the loading indicator and leave the list alone.
                default:
                    Utils.hideLoading(getActivity());
                    return;
            }
            // Reached after both successful branches, including replies that changed nothing, so
            // the list is redrawn from themes.
            adapter.setThemes(themes);
            adapter.notifyDataSetChanged();
        }
        // A null reply map skips straight to here.
        Utils.hideLoading(getActivity());
    }

    /**
     * showLiveStatus is kept in the arguments and read in initView to build the adapter.
     */
    public static CategoryRoomTuTuFragment newInstance(int showLiveStatus) {
        CategoryRoomTuTuFragment fragment = new CategoryRoomTuTuFragment();
        Bundle args = new Bundle();
        args.putInt("showLiveStatus", showLiveStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {

    }

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.tutu_fragment_category_room, null);
    }

    private void applyHeaderStyle() {
        rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        pullRefresh.setHeaderBgColor(Color.parseColor("#ffffff"));
        pullRefresh.setHeaderTextColor(R.color.hall_refresh_text_color_gray);
    }

    @Override
    protected void initView() {
        // The host must be a HostActivity, or this cast throws.
        activity = (HostActivity) getActivity();
        context = activity.getApplicationContext();
        rootLayout = (RelativeLayout) findViewById(R.id.rl_category);
        pullRefresh = (PullToRefreshView) findViewById(R.id.refresh_activity);
        listView = (CategoryRoomTuTuListView) findViewById(R.id.lv_store_content_cr);
        recommendLayout = (RelativeLayout) findViewById(R.id.rl_recommend);
        recommendAvatar = (ImageView) findViewById(R.id.iv_recommend_avatar);
        recommendName = (TextView) findViewById(R.id.tv_recommend_name);
        recommendClose = (ImageView) findViewById(R.id.iv_recommend_close);
        recommendLayout.setOnClickListener(this);
        recommendClose.setOnClickListener(this);
        // The footer view and adapter exist before setupList, which takes both. The footer's state
        // is then driven by requestRooms, loadMoreThemes and handleResult.
        loader = new LoadMoreFooter(getActivity());
        loadingView = loader.createView();
        adapter = new RoomThemeAdapter(getActivity(), getArguments().getInt("showLiveStatus"));
        listView.setupList(loadingView, adapter, new CategoryRoomTuTuListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Checked here and again in loadMoreThemes; with hasMore false the footer keeps
                // its last state.
                if (hasMore && !loading) {
                    loadMoreThemes();
                }
            }
        });
        applyHeaderStyle();

        // pause the header while the user drags, resume when the gesture ends
        pullRefresh.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // While a request is in flight, the header stays paused after the finger
                        // lifts until a later touch end, fling event or onResume resumes it.
                        if (!loading) {
                            listView.resumeHeader();
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        listView.pauseHeader();
                        break;
                }
                // Returning false leaves the touch unconsumed, so the pull-to-refresh view still
                // handles the gesture.
                return false;
            }
        });
        pullRefresh.setOnHeaderRefreshListener(this);
        // setUserVisibleHint may arrive before the views exist, while pullRefresh is still null
        // and no refresh can start; the first load then happens here.
        if (visibleToUser) {
            startIndex = 0;
            requestRooms("enter_refresh");
        }
    }

    /**
     * Delivered on the main thread between the register in onCreate and the unregister in
     * onDestroy. The poster-control action must carry a Boolean: true pauses the header and false
     * resumes it. Other actions do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(CategoryPosterEvent event) {
        switch (event.getAction()) {
            case "CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER":
                boolean isOnFling = (boolean) event.getValue();
                if (isOnFling) {
                    listView.pauseHeader();
                } else {
                    listView.resumeHeader();
                }
                break;
            case "CATEGORY_UPDATE_STATUSBAR_COLOR":
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A banner click uses the room that showRecommend last chose.
        switch (v.getId()) {
            case R.id.rl_recommend:
                RoomNavigator.enterRoom(activity, recommendRoom.roomid, recommendRoom.contextMap);
                break;
            case R.id.iv_recommend_close:
                recommendDismissed = true;
                recommendLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        handler = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A pull-down restarts paging from the first page; while a request is in flight its reply
        // ends the pull.
        if (loading) return;
        startIndex = 0;
        requestRooms("dropdown_refresh");
    }

    /**
     * Poster playback stops while the fragment is paused; onResume starts it again.
     */
    @Override
    public void onPause() {
        listView.pauseHeader();
        super.onPause();
    }

    @Override
    public void onResume() {
        listView.resumeHeader();
        super.onResume();
        // Ten minutes after the last load, or when the app asks for it, the shown page reloads
        // through its pull header; a page not shown loads when it becomes visible.
        if (System.currentTimeMillis() - lastRefreshTime >= 10 * 60 * 1000 || ShowSelfApp.isNeedRefresh()) {
            // The flag is cleared even when the page is hidden, so a hidden page skips this
            // reload. Example: lastRefreshTime starts at 0, so the first resume of a visible page
            // always refreshes.
            ShowSelfApp.setNeedRefresh(false);
            if (visibleToUser) pullRefresh.startRefresh();
        }
    }

    /**
     * Before initView, pullRefresh is null and only the flag is stored; after it, becoming visible
     * starts the pull header refresh.
     */
    @Override
    public void setUserVisibleHint(boolean visibleToUser) {
        this.visibleToUser = visibleToUser;
        if (visibleToUser && pullRefresh != null) {
            pullRefresh.startRefresh();
        }
        super.setUserVisibleHint(visibleToUser);
    }

    /**
     * Asks for up to 20 more rooms of the last theme from startIndex; the 20018 reply appends them
     * to that theme. Footer state 1 marks the load in progress.
     */
    private void loadMoreThemes() {
        if (loading) {
            return;
        }
        loading = true;
        loader.setState(1);
        HashMap<Object, Object> map = new HashMap<>();
        map.put("theme_id", themes.get(themes.size() - 1).theme_id);
        map.put("startindex", startIndex);
        map.put("recordnum", 20);
        ServiceTask task = new ServiceTask(20018, map);
        getHostActivity().addTask(task, getHostActivity(), handler);
    }

    /**
     * Created with the looper of the thread that builds the fragment, and receives the replies to
     * both requests. Any exception from handleResult, such as from a reply map with wrong types,
     * is logged and the loading indicator hidden.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // cleared in onDestroy; late results are dropped
            if (handler == null) {
                return;
            }
            try {
                CategoryRoomTuTuFragment.this.handleResult(msg.what, msg.obj, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
                Utils.hideLoading(getActivity());
            }
        }
    };

    /**
     * Parses the poster JSON kept by LevelIconUtils; text that does not parse gives null, which is
     * passed on to the header.
     */
    private JSONArray readPosterJson() {
        String json = LevelIconUtils.getPosterJson();
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
