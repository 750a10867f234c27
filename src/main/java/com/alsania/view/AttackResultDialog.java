/*
 * Shows the result of an attack of type TYPE_NOSPEAK or TYPE_DELETE against another room member,
 * and lets the user carry out the punishment. The constructor stores its inputs and reads the
 * current user's uid, avatar and name. createView inflates the layout, hooks up clicks and fills
 * the views from the AttackValueInfo. Tapping the punishment text logs a tracking event and queues
 * service request 200082 with the activity. The reply comes back through the Handler into
 * onAttackResult. The details icon logs an event and opens a web page built from a configured base
 * URL.
 */
package com.alsania.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.domain.UserInfo;
import com.alsania.net.ApiPaths;
import com.alsania.image.ImageLoader2;
import com.alsania.image.LevelIconUtils;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.AttackValueInfo;
import com.alsania.show.bean.UserBean;
import com.alsania.statistics.EventAction;
import com.alsania.statistics.EventTracker;
import com.alsania.statistics.TrackEventBuilder;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AccountUtils2;
import com.alsania.utils.Utils;
import com.tutu.ui.R;

import java.util.HashMap;

public class AttackResultDialog implements View.OnClickListener {
		/**
		 * These type values are sent as "type" in the request and the details URL.
		 */
		public static int TYPE_NOSPEAK =1;
		public static int TYPE_DELETE =2;

		private AudioShowActivity activity;
        private DialogHelper dialogHelper;
        private View rootView;
        private ImageView failReasonIcon;
        private TextView reasonText;
        private ImageView failIcon;
        private ImageView successIcon;
        private TextView cancelText;
        private ImageView otherAvatar;
        private TextView ownNameText;
        private TextView otherNameText;
        private RelativeLayout failReasonLayout;
        private TextView failCancelText;
        private View detailsView;
        private int attackType;
        private TextView otherValueText;
        private UserBean targetUser;
        private TextView ownValueText;
        private TextView punishmentText;
        private RelativeLayout attackBackground;
        private AttackValueInfo attackInfo;
        private ImageView ownAvatar;
        private int roomId;
        /**
         * True from reportAttack until onAttackResult runs, whatever the outcome; onClick checks
         * it so that repeated taps send only one request.
         */
        private boolean isRequesting;
        private String selfName;
        private String selfAvatar;
        private int selfUid;
		/**
		 * Passes the service reply to onAttackResult, with msg.what as the request id and msg.obj
		 * as the result map. Any exception thrown while handling the reply is caught and printed,
		 * so it does not propagate out of handleMessage.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				if(handler == null)return;
				try {
					onAttackResult(msg.what, msg.obj, msg.arg1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};


		/**
		 * Logs a click on the Room page's ActionToUserPage section with the given element name,
		 * the user's uid and the room id. touid is added only for a positive id, so passing -1
		 * leaves it out.
		 */
		private void reportAction(String eventType, int toUid){
			TrackEventBuilder eventBuilder = TrackEventBuilder.create().setPage("Room").setSection("ActionToUserPage").setElement(eventType).setAction(EventAction.Click).put("uid", selfUid).put("roomId", roomId);
			if (toUid > 0) eventBuilder.put("touid", toUid);
			EventTracker.getInstance().track(eventBuilder.build());
		}

        /**
         * Looks up the base URL through LevelIconUtils.queryValue with the key
         * room.attack.h5.detail; openDetailsPage appends the query parameters to it.
         */
        public static String getAttackDetailUrl() {
					return LevelIconUtils.queryValue("constants", "key", "room.attack.h5.detail", "value");
        }

        public AttackResultDialog(AudioShowActivity activity, DialogHelper dialogHelper, int attackType, UserBean targetUser, int roomId, AttackValueInfo attackInfo) {
            this.activity = activity;
            this.dialogHelper = dialogHelper;
            this.attackType = attackType;
            this.targetUser = targetUser;
            this.roomId = roomId;
            this.attackInfo = attackInfo;
			// Read once here, so the name and avatar shown are those of the account at
			// construction time.
			UserInfo userInfo = AccountUtils2.getUserInfo(activity);
			selfUid = userInfo.getUid();
			selfAvatar = userInfo.getAvatar();
			selfName = userInfo.getNickName();
        }

        private void reportAttack(){
            HashMap<Object, Object> hash = new HashMap<Object, Object>();
            hash.put("uid", selfUid);
            hash.put("fuid", targetUser.getUid());
            hash.put("type", attackType);
            hash.put("roomId", roomId);
            // 200082 must match the case in onAttackResult; otherwise a successful reply returns
            // without dismissing the dialog or showing a message.
            activity.addTask(new ServiceTask(200082, hash), activity, handler);
            isRequesting = true;
        }

        /**
         * Does nothing when attackInfo is null, which leaves the layout's defaults in place. A
         * type other than the two constants gives an empty punishment text.
         */
        private void bindAttackData(){
            if(attackInfo != null){
                String punishmentStr="";
                if(attackType == TYPE_NOSPEAK){
                    punishmentStr=activity.getString(R.string.my_room_manager_nospeak);
                }else if(attackType == TYPE_DELETE){
                    punishmentStr=activity.getString(R.string.delete_room_manager);
                }
                punishmentText.setText(punishmentStr);
                ownValueText.setText(attackInfo.operatorAttack+"");
                otherValueText.setText(attackInfo.targetAttack+"");
				ImageLoader2.displayImage(selfAvatar, ownAvatar);
				ImageLoader2.displayImage(targetUser.getAvatar(), otherAvatar);
                ownNameText.setText(selfName);
                otherNameText.setText(targetUser.getNickname());
                if(attackInfo.success){
                    successIcon.setVisibility(View.VISIBLE);
                    failIcon.setVisibility(View.GONE);
                    attackBackground.setBackgroundResource(R.drawable.icon_attack_success_bg);
                    failReasonIcon.setVisibility(View.GONE);
                    failCancelText.setVisibility(View.GONE);
                    punishmentText.setVisibility(View.VISIBLE);
                    cancelText.setVisibility(View.VISIBLE);
                    reasonText.setText(attackInfo.reason);
                    // An empty reason makes the row INVISIBLE rather than GONE, so it still takes
                    // up its space and the layout keeps its height.
                    if(attackInfo.reason.length() == 0){
                        failReasonLayout.setVisibility(View.INVISIBLE);
                    }else {
                        failReasonLayout.setVisibility(View.VISIBLE);
                    }
                }else {
                    // On failure the reason row is always shown, even with an empty reason, and
                    // the punishment action is hidden so it cannot be tapped.
                    failReasonLayout.setVisibility(View.VISIBLE);
                    successIcon.setVisibility(View.GONE);
                    failIcon.setVisibility(View.VISIBLE);
                    attackBackground.setBackgroundResource(R.drawable.icon_attack_fail_bg);
                    failReasonIcon.setVisibility(View.VISIBLE);
                    failCancelText.setVisibility(View.VISIBLE);
                    punishmentText.setVisibility(View.GONE);
                    cancelText.setVisibility(View.GONE);
                    reasonText.setText(attackInfo.reason);
                }
            }
        }

        private void openDetailsPage(){
            String titleStr="";
            if (attackType == TYPE_NOSPEAK){
                titleStr=activity.getString(R.string.nospeak_permission);
            } else if (attackType == TYPE_DELETE){
                titleStr=activity.getString(R.string.delete_permission);
            }
            // isAnchor is 1 when the current user is the room's anchor. The comparison uses the
            // activity's own userInfo and roomInfo rather than the uid read in the constructor.
            int isAnchor=activity.userInfo.getUid()==activity.roomInfo.getAnchor_uid()?1:0;
            // Example: selfUid 5, target uid 9, room 3, type 1 and not the anchor give base +
            // ?operatorId=5&targetId=9&roomId=3&type=1&isAnchor=0. Because the query starts with
            // ?, the base URL must carry no query string of its own.
            String url = getAttackDetailUrl() + "?operatorId=" + selfUid + "&targetId=" + targetUser.getUid() + "&roomId=" + roomId + "&type=" + attackType + "&isAnchor=" + isAnchor;
            Intent intent = new Intent(activity, HtmlDisplayActivity.class);
            intent.putExtra("type", 2);
			intent.putExtra("displayTitle", false);
			intent.putExtra("url", url);
            activity.startActivity(intent);
        }

        /**
         * Creates every view that bindAttackData and onClick use, so it must run before any click
         * or data binding can work. Each call inflates a fresh view tree.
         */
        public View createView() {
            rootView = View.inflate(activity, R.layout.dialog_nospeak_delete, null);
            attackBackground = ((RelativeLayout) rootView.findViewById(R.id.rl_attack_bg));
            detailsView = rootView.findViewById(R.id.iv_details);
            ownValueText = ((TextView) rootView.findViewById(R.id.tv_own_value));
            ownAvatar =(ImageView) rootView.findViewById(R.id.iv_own_avatar);
            ownNameText = ((TextView) rootView.findViewById(R.id.tv_own_name));
            otherValueText = ((TextView) rootView.findViewById(R.id.tv_other_value));
            otherAvatar = (ImageView) rootView.findViewById(R.id.iv_other_avatar);
            otherNameText = ((TextView) rootView.findViewById(R.id.tv_other_name));
            punishmentText = ((TextView) rootView.findViewById(R.id.tv_punishment));
            cancelText = ((TextView) rootView.findViewById(R.id.tv_cancel));
            failCancelText = ((TextView) rootView.findViewById(R.id.tv_attack_fail_cancel));
            failIcon = (ImageView) rootView.findViewById(R.id.iv_attack_fail);
            successIcon = (ImageView) rootView.findViewById(R.id.iv_attack_success);
            failReasonIcon = (ImageView) rootView.findViewById(R.id.iv_fail_reason);
            reasonText = ((TextView) rootView.findViewById(R.id.tv_attack_fail_reason));
            failReasonLayout = ((RelativeLayout) rootView.findViewById(R.id.rl_attack_fail_reason));
            detailsView.setOnClickListener(this);
            punishmentText.setOnClickListener(this);
            cancelText.setOnClickListener(this);
            failCancelText.setOnClickListener(this);
            bindAttackData();
            return rootView;
        }

        /**
         * vals[0] is the request id and vals[1] is the result map; vals[2] is not read. A null map
         * returns right away. When the status code equals ApiPaths.statusFlag, request 200082
         * dismisses the dialog and then falls through to show the server message, while any other
         * id returns silently. On any other status the message is shown and the dialog stays open.
         */
        protected void onAttackResult(Object... vals) {
            isRequesting = false;
            int action = ((Integer) vals[0]).intValue();
            HashMap<String, Object> result = (HashMap) vals[1];
            if (result == null) {
                return;
            }
            Integer resultCode = ((Integer) result.get(ApiPaths.statusCodeKey));
            String resultMsg = (String) result.get(ApiPaths.messageKey);
            if (resultCode.intValue() == ApiPaths.statusFlag) {
                switch (action) {
                    default:
                        return;
                    case 200082:
                        dialogHelper.dismiss();
                }
            }
            Utils.showMessage(resultMsg);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
                case R.id.tv_cancel:
                case R.id.tv_attack_fail_cancel: // 失败
                    dialogHelper.dismiss();
                    break;
                case R.id.tv_punishment: // 执行
                    // The guard means a tap made while a request is in flight sends neither the
                    // tracking event nor a second request.
                    if (!isRequesting) {
	                    // Every type other than TYPE_NOSPEAK is reported as a kick.
	                    reportAction(attackType == TYPE_NOSPEAK ? "ReportBlock":"ReportKick", targetUser.getUid());
                        reportAttack();
                    }
                    break;
                case R.id.iv_details:
                    // -1 keeps touid out of the tracking event for this click.
                    reportAction(attackType == TYPE_NOSPEAK ? "ReportBlockIntroduce":"ReportKickIntroduce", -1);
                    openDetailsPage();
                    break;
            }
        }
    }
