package com.alsania.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alsania.packagetype.tutu.ui.view.RoomThemeTuTuItemNew;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.view.hall.RoomThemeItemNew;
import com.tutu.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rooms of one tag page, two to a row. A tapped room is reported to the listener with its index in
 * the list and the tag id, then entered by the cell.
 */
public class RoomTagAdapter extends BaseAdapter {
    private Activity activity;
    /** 1 shows each room's live status strip. */
    private int showLiveStatus;
    private ArrayList<ShowRoomInfo> rooms = new ArrayList<>();
    private int tagId;
    private RoomThemeItemNew.OnRoomClickListener onRoomClickListener;

    public RoomTagAdapter(Activity activity, int showLiveStatus) {
        this.activity = activity;
        this.showLiveStatus = showLiveStatus;
    }

    public void setOnRoomClickListener(RoomThemeItemNew.OnRoomClickListener listener) {
        this.onRoomClickListener = listener;
    }

    /** Keeps the given list (no copy); call notifyDataSetChanged after. */
    public void setData(ArrayList<ShowRoomInfo> rooms, int tagId) {
        this.rooms = rooms;
        this.tagId = tagId;
    }

    @Override
    public int getCount() {
        return (rooms.size() + 1) / 2;
    }

    @Override
    public Object getItem(int position) {
        return rooms.subList(position * 2, Math.min(position * 2 + 2, rooms.size()));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.tutu_room_list_adapter_anchor_new, parent, false);
        }
        RoomThemeTuTuItemNew item = (RoomThemeTuTuItemNew) convertView;
        item.setRoomThemeItemCallBack(new RoomThemeTuTuItemNew.RoomThemeItemCallBack() {
            @Override
            public void onRoomItemClick(View clickView, ShowRoomInfo room, int row, int type) {
                if (onRoomClickListener != null) {
                    onRoomClickListener.onRoomClick(clickView, room, rooms.indexOf(room), tagId);
                }
            }
        });
        List<ShowRoomInfo> rowRooms = (List<ShowRoomInfo>) getItem(position);
        // Type 1 is a plain room row (6 would be a PK row).
        item.bindRooms(rowRooms, position, 1, showLiveStatus, position == getCount() - 1, false);
        return convertView;
    }
}
