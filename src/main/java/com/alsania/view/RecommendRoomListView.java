/*
 * Builds a pull-to-refresh list of rooms recommended for the given roomId and pages it 20 at a
 * time from serv_get_refrooms.php. createView sets up the footer, adapter and listeners and starts
 * the first load. A pull-down refresh restarts from index 0, and scrolling onto the footer loads
 * the next page. Every reply goes through onRoomsLoaded, which updates the shared rooms list,
 * startIndex, hasMore and the footer state, and reports the loaded room ids by load type.
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alsania.adapter.RecommendRoomAdapter;
import com.alsania.domain.RoomListParser;
import com.alsania.net.ApiPaths;
import com.alsania.http.HttpRequest;
import com.alsania.http.HttpResponseListener;
import com.alsania.http.RequestParams;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.statistics.EventAction;
import com.alsania.statistics.EventTracker;
import com.alsania.statistics.TrackEventBuilder;
import com.alsania.ui.show.RoomNavigator;
import com.alsania.utils.Utils;
import com.alsania.view.hall.RoomThemeItemNew;
import com.tutu.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class RecommendRoomListView implements AbsListView.OnScrollListener,
		PullToRefreshView.OnHeaderRefreshListener {

	private Context context;
	private View view;
	// 刷新
	private PullToRefreshView refreshView;
	private ListView listView;
	private RecommendRoomAdapter adapter;

	private LoadMoreFooter loadMoreFooter;
	private ArrayList<ShowRoomInfo> rooms;
	/**
	 * Offset of the next page; equals the number of rooms loaded since the last reset to 0.
	 */
	private int startIndex;
	private boolean hasMore;
	/**
	 * True while a refresh or next-page request is outstanding, so scrolling and pull-down don't
	 * start another.
	 */
	private boolean loading;
	/**
	 * Last state from onScrollStateChanged; onScroll ignores calls made while it is idle.
	 */
	private int scrollState;
	private final int pageSize = 20;
	private DialogHelper dialogHelper;
	private int roomId;

	public RecommendRoomListView(Context context, DialogHelper dialogHelper,
			int roomId) {
		rooms = new ArrayList<ShowRoomInfo>();
		this.context = context;
		this.dialogHelper = dialogHelper;
		this.roomId = roomId;

	}

	/**
	 * callType only travels through to onRoomsLoaded for reporting; the page position comes from
	 * startIndex at call time.
	 */
	private void loadRooms(String callType) {
		RequestParams params = new RequestParams();
		params.put("startindex", startIndex);
		params.put("recordnum", pageSize);
		params.put("roomid", roomId);
		String mUrl = HttpRequest.buildUrl("serv_get_refrooms.php", 0);
		RoomListParser mParser = new RoomListParser();
		HttpRequest httpRequest = new HttpRequest(mUrl, params, mParser,
				context);
		httpRequest.execute(new HttpResponseListener() {
			@Override
			public void onRequestFinish(HttpRequest request, Object response) {
				HashMap<Object, Object> mHashMap = (HashMap<Object, Object>) response;

				onRoomsLoaded(mHashMap, callType);
			}
		});
	}

	private void reportRoomList(String type, ArrayList<ShowRoomInfo> rooms) {
		EventAction action = null;
		String path = "";
		if ("enter_refresh".equals(type)) {
			action = EventAction.View;
			path = "RoomList";
		} else if ("dropdown_refresh".equals(type)) {
			action = EventAction.FlipDown;
			path = "Room";
		} else if ("pull_up_loading".equals(type)) {
			action = EventAction.FlipUp;
			path = "Room";
		}
		// Load types other than the three above aren't reported.
		if (action == null) {
			return;
		}
		JSONArray jsonArray = new JSONArray();
		if (rooms != null && rooms.size() > 0) {
			for (int i = 0; i < rooms.size(); i++) {
				jsonArray.put(rooms.get(i).roomid);
			}
		}
		EventTracker.getInstance().track(TrackEventBuilder.create().page("TreasureBox").business("ChangeRoomPage").target(path).action(action).put("roomId", roomId).put("rooms", jsonArray.toString()).build());
	}

	public View createView() {

		view = View.inflate(context, R.layout.show_recommand_dialog, null);
		refreshView = (PullToRefreshView) view
				.findViewById(R.id.refresh_recommanded_view);
		listView = (ListView) view.findViewById(R.id.lv_recommanded);
		startIndex = 0;
		// Needs an Activity context; the footer is added before setAdapter, which older Android
		// versions require.
		loadMoreFooter = new LoadMoreFooter((Activity) context);
		listView.addFooterView(loadMoreFooter.createView());
		listView.setOnScrollListener(this);
		adapter = new RecommendRoomAdapter((Activity) context);
		adapter.setOnRoomClickListener(new RoomThemeItemNew.OnRoomClickListener() {
            @Override
            public void onRoomClick(View view, ShowRoomInfo room, int index, int tagId) {
                EventTracker.getInstance().track(TrackEventBuilder.create().page("TreasureBox").business("ChangeRoomPage").target("Room").action(EventAction.Click).put("roomId", roomId).put("cal_rank", index).put("targetRoomId", room.roomid).build());
                RoomNavigator.enterRoom(context, room.roomid);
            }
        });
		listView.setAdapter(adapter);
		refreshView.setOnHeaderRefreshListener(this);
		// The header spinner shows during the first load and is cleared in onRoomsLoaded.
		refreshView.showHeaderRefreshing();
		loading = false;
		startIndex = 0;
		loadRooms("enter_refresh");
		return view;
	}

	// 处理房间列表的请求结果
	protected void onRoomsLoaded(HashMap<Object, Object> mHashMap,
			String callType) {
		// Cleared first so that any reply, even a failed one, allows the next request.
		loading = false;
		refreshView.onHeaderRefreshComplete();
		if (mHashMap != null) {
			int retCode = (Integer) mHashMap.get(ApiPaths.statusCodeKey);
			String retMsg = (String) mHashMap.get(ApiPaths.messageKey);
			if (retCode == ApiPaths.statusFlag) {
				ArrayList<ShowRoomInfo> mRooms = (ArrayList<ShowRoomInfo>) mHashMap
						.get("rooms");

				reportRoomList(callType, mRooms);
				// startIndex 0 means a first load or a refresh, so the old list is replaced
				// instead of extended.
				if (startIndex == 0) {
					rooms.clear();
				}
				if (mRooms != null && !mRooms.isEmpty()) {
					rooms.addAll(mRooms);
					// A short page ends paging: 20 rooms move startIndex from 0 to 20 with hasMore
					// true and footer state 0; a next page of 7 moves it to 27 with hasMore false
					// and state 2.
					if (mRooms.size() < pageSize) {
						hasMore = false;
					} else {
						hasMore = true;
					}
					startIndex = startIndex + mRooms.size();
				} else {
					hasMore = false;
				}
				if (hasMore) {
					loadMoreFooter.setState(0);
				} else {
					loadMoreFooter.setState(2);
				}
				adapter.setData(rooms,-1);
				adapter.notifyDataSetChanged();
				return;
			}
			// A reply that isn't a success shows its message and falls through to footer state 2.
			Utils.showToast(context, retMsg);
		} else if (hasMore) {
			loadMoreFooter.setState(0);
			return;
		}
		loadMoreFooter.setState(2);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (!loading) {
			loading = true;
			// Reset to 0 so onRoomsLoaded clears the list before adding the fresh page.
			startIndex = 0;
			loadRooms("dropdown_refresh");
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollState == SCROLL_STATE_IDLE) {
			return;
		}
		// True when the last visible position is the last adapter position, which is the footer:
		// first 15, visible 6, total 21 gives 20 == 20.
		if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
			if (hasMore) {
				if (!loading) {
					loading = true;
					loadRooms("pull_up_loading");
				}
			} else {
				// With no more pages, reaching the footer just shows state 2 again.
				loadMoreFooter.setState(2);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

}
