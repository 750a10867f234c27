/*
 * Holds only the callback a room cell uses to report a tap with its room, its rank and the tag of
 * its list.
 */
package com.alsania.view.hall;

import android.view.View;

import com.alsania.show.bean.ShowRoomInfo;

/**
 * Room cell callbacks shared by the room list adapters.
 */
public class RoomThemeItemNew {

    public interface OnRoomClickListener {
        /**
         * @param index rank of the room in the list
         * @param tagId tag of the list the room was shown in
         */
        void onRoomClick(View view, ShowRoomInfo room, int index, int tagId);
    }
}
