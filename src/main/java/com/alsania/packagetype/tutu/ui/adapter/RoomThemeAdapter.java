/*
 * Flattens a linked list of room themes into ListView positions. setThemes gives each theme a
 * start position and a row count, and getView maps a position back to its theme through
 * findThemeAt. The first theme, when it has rooms, is flagged as the recommend row and takes one
 * position showing all its rooms. Later themes take one row per pair of rooms, and themes without
 * rooms still take one position. themes starts null, so setThemes must run before the list queries
 * the adapter.
 */
package com.alsania.packagetype.tutu.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alsania.image.LevelIconUtils;
import com.alsania.packagetype.tutu.ui.view.RoomThemeTuTuItemNew;
import com.alsania.packagetype.tutu.ui.view.RoomThemeTuTuRecommendItem;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.show.bean.ShowRoomThemeInfo;
import com.alsania.statistics.EventAction;
import com.alsania.statistics.EventTracker;
import com.alsania.statistics.TrackEventBuilder;
import com.tutu.ui.R;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.commons.lang.math.NumberUtils;

public class RoomThemeAdapter extends BaseAdapter {

	/**
	 * Only its base context is used, to inflate the item layouts.
	 */
	private Activity activity;
	/**
	 * Passed through unchanged to both item views' bindRooms.
	 */
	private int listType;
	private LinkedList<ShowRoomThemeInfo> themes;
	/**
	 * Sum of every theme's listViewItemCount; it is recomputed by setThemes.
	 */
	private int totalCount = 0;

	public RoomThemeAdapter(Activity activity, int listType) {
		this.activity = activity;
		this.listType = listType;
	}

	/**
	 * Linear search for the theme whose range [min, min + count) holds the position. Example:
	 * counts 1, 3, 2 give ranges [0,1), [1,4) and [4,6), so position 4 is the third theme. Returns
	 * null when no range matches.
	 */
	private ShowRoomThemeInfo findThemeAt(int position) {
		for (ShowRoomThemeInfo theme : themes) {
			int min = theme.minListViewPosition;
			int max = theme.minListViewPosition + theme.listViewItemCount;
			if (position >= min && position < max) {
				return theme;
			}
		}
		return null;
	}

	private ArrayList<ShowRoomInfo> getRoomsForPosition(int position,
			ShowRoomThemeInfo theme) {
		ArrayList<ShowRoomInfo> rooms = new ArrayList<>();
		if (position >= theme.minListViewPosition
				&& position < theme.minListViewPosition + theme.listViewItemCount) {
			// Each row holds two rooms. Example: a theme starting at position 1 with 5 rooms puts
			// position 3 at index 4, and the size check leaves that last row with only room 4.
			int beginRoomIndex = (position - theme.minListViewPosition) * 2;
			for (int i = 0; i < 2; i++) {
				if (theme.roominfolist != null && theme.roominfolist.size() > beginRoomIndex + i) {
					rooms.add(theme.roominfolist.get(beginRoomIndex + i));
				}
			}
		}
		return rooms;
	}

	public void setThemes(LinkedList<ShowRoomThemeInfo> themes) {
		this.themes = themes;
		// Reset so a repeated call recomputes positions instead of adding to the previous total.
		totalCount = 0;

        int themeIndex = 0;
		for (ShowRoomThemeInfo theme : themes) {
            // Defaults to 1, so a theme with a null or empty room list still takes one position.
            int itemCount = 1;
			if (theme.roominfolist != null && theme.roominfolist.size() > 0) {
                final int roomCount = theme.roominfolist.size();

                if (themeIndex == 0) { //推荐主播
                    theme.isRecommendAnchor = 1;
                } else {
                    theme.isRecommendAnchor = -1;
                    // Rounds up to whole rows: 5 rooms give 2 + 1 = 3 rows.
                    itemCount = roomCount / 2 + (roomCount % 2 == 0 ? 0 : 1);
                }

			}

			theme.listViewItemCount = itemCount;
			// Assigned before the total grows, so each theme starts where the previous one ends.
			theme.minListViewPosition = totalCount;
			totalCount += itemCount;

            themeIndex++;
		}
	}

	@Override
	public int getCount() {

		return totalCount;
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public int getViewTypeCount() {

		return 2; // 推荐主播和普通主播两种样式
	}

	@Override
	public int getItemViewType(int position) {

		// Position 0 gets the recommend type when any theme carries flag 1; every other position
		// is the normal type.
		int viewType = 0;

		for (ShowRoomThemeInfo theme : themes) {
			if (position == 0 && theme.isRecommendAnchor == 1) { //推荐主播
				viewType = 1;
				break;
			}
		}
		return viewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		ShowRoomThemeInfo currentTheme = findThemeAt(position);

		if (type == 1) {// 推荐主播
            RoomThemeTuTuRecommendItem recThemeItem = null;
			// The inflated root is cast to the item view class, so the layout's root must be that
			// class. Separate view types keep a recycled view of one class from reaching the other
			// branch.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity.getBaseContext())
						.inflate(R.layout.tutu_room_list_adapter_recommendanchor, parent, false);
                recThemeItem = (RoomThemeTuTuRecommendItem) convertView;
			} else
                recThemeItem = (RoomThemeTuTuRecommendItem) convertView;

            recThemeItem.bindRooms(currentTheme.roominfolist, listType);
		} else if (type == 0) {
			RoomThemeTuTuItemNew newRecItem = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity.getBaseContext()).inflate(
						R.layout.tutu_room_list_adapter_anchor_new, parent, false);
				newRecItem = (RoomThemeTuTuItemNew) convertView;
			} else {
				newRecItem = (RoomThemeTuTuItemNew) convertView;
			}

            //埋点上报
            newRecItem.setRoomThemeItemCallBack(new RoomThemeTuTuItemNew.RoomThemeItemCallBack() {
                @Override
                public void onRoomItemClick(View view, ShowRoomInfo showRoomInfo, int rank, int type) {
                    EventTracker.getInstance().report(TrackEventBuilder.create().setCategory("Navigation").setPage("Tabs")
                            .setElement("Room").put("tabName", type+"").put("cal_rank", rank).
                                    put("roomId",showRoomInfo.roomid).setAction(EventAction.Click).build());
                }
            });

			// 这里绑定数据
			ArrayList<ShowRoomInfo> rooms = getRoomsForPosition(position,
					currentTheme);
            for (ShowRoomInfo roomTemp : rooms) {
                // A numeric level_url is replaced in place on the shared room object with the icon
                // URL for that level, so the converted value stays in the theme's list.
                if (NumberUtils.isNumber(roomTemp.level_url))
                    roomTemp.level_url = LevelIconUtils.getLevelIconUrl(Integer
                            .parseInt(roomTemp.level_url));
            }

			// True on the theme's final row. Example: start 1 and count 3 make position 3 the last
			// row.
			boolean isLastRow = false;
			if (currentTheme != null) {
				isLastRow = ((position == currentTheme.minListViewPosition
						+ currentTheme.listViewItemCount - 1));
			}
			int theme_id = currentTheme.theme_id;
			// Theme id 6 is passed through as is; every other theme passes 1 in that argument.
			if (theme_id == 6) {
				newRecItem.bindRooms(rooms, position, theme_id, listType,
						isLastRow, false);
			} else {
				newRecItem.bindRooms(rooms, position, 1, listType, isLastRow, false);
			}
		}

		return convertView;
	}

}
