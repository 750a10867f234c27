/*
 * Builds the room screen from its launch Intent. init reads the "roomid" and "anchor_uid" int
 * extras into a RoomInfo, loads the stored user, and writes the room id into the layout's text
 * view. Both extras default to 0, so a launch through RoomNavigator, which sends no anchor uid,
 * leaves anchor_uid at 0.
 */
package com.alsania.ui.show;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alsania.domain.UserInfo;
import com.alsania.ui.HostActivity;
import com.alsania.utils.AccountUtils2;
import com.tutu.ui.R;

import java.io.Serializable;

/**
 * The room screen. Here it holds what the room's dialogs read (the signed-in user and the room)
 * and shows the id of the room it was opened with.
 */
public class AudioShowActivity extends HostActivity {

    public UserInfo userInfo;
    public RoomInfo roomInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_show);
        // init has to follow setContentView, because it looks up tv_room_id in that layout.
        init();
    }

    @Override
    public void init() {
        Intent intent = getIntent();
        roomInfo = new RoomInfo(intent.getIntExtra("roomid", 0), intent.getIntExtra("anchor_uid", 0));
        userInfo = AccountUtils2.getUserInfo(this);
        TextView roomIdText = findViewById(R.id.tv_room_id);
        roomIdText.setText(getString(R.string.room_id_format, roomInfo.roomid));
    }

    /**
     * The room this screen shows: its id and its anchor's uid.
     */
    public static class RoomInfo implements Serializable {
        /**
         * Serializable, so a RoomInfo can be put into an Intent extra or a Bundle as it is.
         */
        public int roomid;
        public int anchor_uid;

        public RoomInfo(int roomid, int anchor_uid) {
            this.roomid = roomid;
            this.anchor_uid = anchor_uid;
        }

        public int getAnchor_uid() {
            return anchor_uid;
        }
    }
}
