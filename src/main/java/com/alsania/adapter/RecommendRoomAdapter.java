package com.alsania.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.image.ImageLoader2;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.view.hall.RoomThemeItemNew;
import com.tutu.ui.R;

import java.util.ArrayList;

/**
 * One row per recommended room (avatar, nickname, audience count). A tap hands the room, its
 * position and the list's tag id to the room click listener, which decides where to go.
 */
public class RecommendRoomAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<ShowRoomInfo> rooms = new ArrayList<ShowRoomInfo>();
    private int tagId;
    private RoomThemeItemNew.OnRoomClickListener roomClickListener;

    public RecommendRoomAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnRoomClickListener(RoomThemeItemNew.OnRoomClickListener listener) {
        this.roomClickListener = listener;
    }

    /**
     * The list is kept by reference; call notifyDataSetChanged afterwards.
     */
    public void setData(ArrayList<ShowRoomInfo> rooms, int tagId) {
        this.rooms = rooms;
        this.tagId = tagId;
    }

    @Override
    public int getCount() {
        return rooms == null ? 0 : rooms.size();
    }

    @Override
    public Object getItem(int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_recommend_room, parent, false);
        }
        final ShowRoomInfo room = rooms.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_room_list_anchor_avatar);
        TextView nickname = (TextView) convertView.findViewById(R.id.iv_room_list_anchor_nickname);
        TextView memberNum = (TextView) convertView.findViewById(R.id.iv_room_list_anchor_member_num);
        ImageLoader2.displayImage(room.avatar, avatar);
        nickname.setText(room.nickname);
        memberNum.setText(room.member_num);
        // A new listener on each bind, so a reused row opens the room it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roomClickListener != null) {
                    roomClickListener.onRoomClick(v, room, position, tagId);
                }
            }
        });
        return convertView;
    }
}
