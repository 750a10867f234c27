/*
 * Paged list of rooms for one tag, with pull-down refresh and loading more on scroll. Each page is
 * a 20017 task asking for 20 rooms from startIndex, and the reply reaches handleResponse through
 * the handler. handleResponse clears the list when startIndex is 0, appends the page and moves
 * startIndex forward by its size. It keeps hasMore only after a full page of 20, turns numeric
 * level_url values into icon URLs, and logs an event chosen by the reply's refresh_type. The
 * loading flag allows one request at a time and is cleared on every reply. The first load runs in
 * initView if the fragment is already visible; otherwise becoming visible with no rooms calls
 * headerRefreshing on the refresh view.
 */
package com.alsania.packagetype.tutu.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alsania.adapter.RoomTagAdapter;
import com.alsania.fragment.BaseFragment;
import com.alsania.image.LevelIconUtils;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.statistics.EventAction;
import com.alsania.statistics.EventTracker;
import com.alsania.statistics.TrackEventBuilder;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.hall.RoomThemeItemNew;
import com.tutu.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONArray;

public class RoomTagTuTuFragment extends BaseFragment implements AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {

    private PullToRefreshView refreshView;
    private ListView listView;
    private View footerView;
    private LoadMoreFooter footerLoader;
    /**
     * Read from the arguments in initView and sent with every page request.
     */
    private int tagId;
    /**
     * Offset of the next page; after each successful page it equals the number of rooms loaded.
     */
    private int startIndex = 0;

    /**
     * Turns false once a page shorter than 20, or an empty one, arrives; onScroll loads no more
     * after that.
     */
    private boolean hasMore = true;
    private boolean loading = false;
    private RoomTagAdapter roomAdapter;
    /**
     * Last state from onScrollStateChanged; onScroll loads more only while it is not idle.
     */
    private int scrollState;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onDestroy nulls the field, so late replies are dropped here.
            if (handler == null) {
                return;
            }
            try {
                // Exceptions thrown while handling a reply are caught and printed, so they do not
                // escape handleMessage.
                handleResponse(msg.what, msg.obj, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private ArrayList<ShowRoomInfo> rooms = new ArrayList<>();

    /**
     * 通过静态工厂，构造Fragment实例
     *
     * @param id             标签id
     * @param showLiveStatus 直播状态
     * @return fragment
     */
    public static RoomTagTuTuFragment newInstance(int id, int showLiveStatus) {
        RoomTagTuTuFragment fragment = new RoomTagTuTuFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("showLiveStatus", showLiveStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {

    }

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.tutu_fragment_followed_room, null);
    }

    @Override
    protected void initView() {
        Bundle args;
        args = getArguments();
        // Arguments must come from newInstance; without them getArguments returns null and this
        // throws.
        tagId = args.getInt("id");

        refreshView = (PullToRefreshView) findView(R.id.refresh_activity);
        refreshView.setHeaderBgColor(getResources().getColor(R.color.color_light_white));
        listView = (ListView) findView(R.id.lv_store_content);
        footerLoader = new LoadMoreFooter(getActivity());
        footerView = footerLoader.createView();
        roomAdapter = new RoomTagAdapter(getActivity(), args.getInt("showLiveStatus"));
        roomAdapter.setOnRoomClickListener(new RoomThemeItemNew.OnRoomClickListener() {
            @Override
            public void onRoomClick(View view, ShowRoomInfo room, int index, int tagId) {
                // The tagId used here is the callback's parameter, which hides the field of the
                // same name.
                EventTracker.getInstance().track(TrackEventBuilder.create()
                        .setCategory("Navigation")
                        .setPage("Tabs")
                        .setElement("Room")
                        .put("tabName", tagId + "")
                        .put("cal_rank", index)
                        .put("roomId", room.roomid)
                        .setAction(EventAction.Click)
                        .build());
            }
        });

        // The footer is added before setAdapter, which ListView required on older Android
        // versions.
        listView.addFooterView(footerView);
        listView.setAdapter(roomAdapter);
        listView.setOnScrollListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        // visibleToUser may already be set, since setUserVisibleHint can run before the view is
        // created.
        if (visibleToUser) {
            startIndex = 0;
            requestRooms("enter_refresh");
        }
    }

    @Override
    public void onDestroy() {
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // While a page is loading its reply ends the pull; an offset of 0 would make it replace
        // the list.
        if (loading) return;
        startIndex = 0;
        requestRooms("dropdown_refresh");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last visible row is the last item, footer included: first 15, visible 6,
        // total 21 gives 15 + 6 - 1 = 20, which equals 21 - 1.
        if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
            if (hasMore && !loading) {
                requestRooms("pull_up_loading");
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    private void requestRooms(String refreshType) {
        if (!loading) {
            loading = true;
            // Footer state 0 for a first page and 1 for a later one; handleResponse sets 0 or 2
            // once the reply arrives.
            if (startIndex == 0) {
                footerLoader.setState(0);
            } else {
                footerLoader.setState(1);
            }
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("startindex", startIndex);
            params.put("recordnum", 20);
            params.put("tag_id", tagId);
            params.put("refresh_type", refreshType);
            ServiceTask serviceTask = new ServiceTask(20017, params);
            // The host activity is both the sender and the context; the reply goes to this
            // fragment's handler.
            getHostActivity().addTask(serviceTask, getHostActivity(), handler);
        }
    }

    /**
     * 刷新房间列表埋点
     *
     * @param refreshType 刷新类型
     * @param tagRooms    房间列表
     */
    private void reportRoomListEvent(String refreshType, ArrayList<ShowRoomInfo> tagRooms) {
        EventAction eventAction;

        // Only these three refresh types are logged; any other value, null included, returns
        // without an event.
        if ("enter_refresh".equals(refreshType)) {
            eventAction = EventAction.View;
        } else if ("dropdown_refresh".equals(refreshType)) {
            eventAction = EventAction.FlipDown;
        } else if ("pull_up_loading".equals(refreshType)) {
            eventAction = EventAction.FlipUp;
        } else {
            eventAction = null;
        }

        if (eventAction == null) {
            return;
        }

        JSONArray roomJson = new JSONArray();
        // Room ids are collected in list order; a null or empty page is sent as "[]".
        if (tagRooms != null && tagRooms.size() > 0) {
            for (int i = 0; i < tagRooms.size(); i++) {
                roomJson.put(tagRooms.get(i).roomid);
            }
        }
        EventTracker.getInstance().track(TrackEventBuilder.create()
                .setCategory("Navigation")
                .setPage("Tabs")
                .setElement("RoomList")
                .setAction(eventAction)
                .put("tabName", tagId)
                .put("rooms", roomJson.toString())
                .build());

    }

    private void handleResponse(Object... args) {
        // These steps run on every reply, successful or not, so the pull header always ends and
        // loading is always cleared.
        Utils.dismissLoadingDialog(null);
        refreshView.onHeaderRefreshComplete();
        loading = false;
        int msgId = (Integer) args[0];
        HashMap<Object, Object> jsonResult = (HashMap<Object, Object>) args[1];
        if (jsonResult != null) {
            // Unboxing cast, so a reply without a status code throws, and the handler's catch
            // prints it.
            int statusCode = (int) jsonResult.get(ApiPaths.statusCodeKey);
            String error = (String) jsonResult.get(ApiPaths.messageKey);
            switch (msgId) {
                case 20017:
                    if (statusCode == ApiPaths.statusFlag) {
                        ArrayList<ShowRoomInfo> tagRooms = (ArrayList<ShowRoomInfo>) jsonResult.get("tagRooms");

                        String refreshType = (String) jsonResult.get("refresh_type");
                        reportRoomListEvent(refreshType, tagRooms);

                        // An offset of 0 marks a refresh, so the new page replaces the list
                        // instead of extending it.
                        if (startIndex == 0) {
                            rooms.clear();
                        }
                        if (tagRooms != null && !tagRooms.isEmpty()) {
                            rooms.addAll(tagRooms);
                            // A full page of 20 keeps hasMore; a page of 7 ends it and moves
                            // startIndex from 20 to 27.
                            if (tagRooms.size() < 20) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            startIndex += tagRooms.size();
                        } else {
                            hasMore = false;
                        }
                        footerLoader.setState(hasMore ? 0 : 2);
                        // Checks the whole list on each reply; a converted level_url is no longer
                        // numeric, so it is not converted twice.
                        for (ShowRoomInfo room: rooms){
                            if (NumberUtils.isNumber(room.level_url)){
                                room.level_url = LevelIconUtils.getLevelUrl(Integer.parseInt(room.level_url));
                            }
                        }
                        roomAdapter.setData(rooms, tagId);
                        roomAdapter.notifyDataSetChanged();
                    } else {
                        Utils.showMessage(getActivity(), error);
                        startIndex = rooms.size(); // a failed pull-down keeps the list and its offset
                    }
                    break;
            }
        }
        // The progress dialog is dismissed on every path, including a null reply.
        Utils.dismissProgressDialog(getActivity());
    }

    /**
     * Tracks the last setUserVisibleHint value; initView reads it to decide whether to load at
     * once.
     */
    private boolean visibleToUser = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        // Only an empty list triggers the refresh; before initView the refresh view is null, and
        // initView's own visibility check does the first load.
        if (isVisibleToUser && rooms.size() == 0) {
            if (refreshView != null) {
                refreshView.headerRefreshing();
            }
        }
    }
}
