/*
 * Base for profile-card screens. onCreate reads the user id, tab and tab mode from the arguments
 * and resolves the host activity, the signed-in user and the screen width. initViews then binds
 * the header views and click handling. Follow, fans and support taps open other activities. On the
 * signed-in user's own card these are started for result with request code 666, and otherwise
 * started plainly. Subclasses receive Handler messages through onMessage, and onDestroy clears the
 * handler.
 */
package com.alsania.packagetype.tutu.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.domain.PageInfo;
import com.alsania.domain.UserInfo;
import com.alsania.fragment.BaseFragment;
import com.alsania.fragment.SettingFragment;
import com.alsania.statistics.EventAction;
import com.alsania.statistics.EventTracker;
import com.alsania.statistics.TrackEventBuilder;
import com.alsania.ui.FragmentContainerActivity;
import com.alsania.ui.FriendActivity;
import com.alsania.ui.HostActivity;
import com.alsania.ui.relation.RelationPraseActivity;
import com.alsania.utils.AccountUtils2;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.tutu.ui.R;

public abstract class CardBaseTuTuFragment extends BaseFragment {
    public int userId;
    public ImageView backButton;
    public ImageView settingButton;
    public ImageView avatarView;
    public TextView nicknameView;
    public TextView userIdView;
    public LinearLayout followLayout;
    public TextView followNumberView;
    public LinearLayout fansLayout;
    public TextView fansNumberView;
    public LinearLayout supportLayout;
    public TextView supportNumberView;
    private LinearLayout functionLayout;

    /**
     * Subtracted from the screen width to cap the nickname width. For example, a 1080 px screen at
     * density 3 gives 1080 − 750 = 330 px.
     */
    private float nameMaxWidthDp = 250f;

    public int tab;
    public Handler handler;
    public int screenWidth;
    public UserInfo currentUser;
    public PageInfo pageInfo;
    public boolean isTabMode;
    public int followType;
    public HostActivity hostActivity;
    public Context appContext;

    public abstract void onMessage(Object... params);

    public CardBaseTuTuFragment() {
        // A Handler built without a Looper uses the looper of the thread that constructs the
        // fragment.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Once onDestroy has nulled the handler, any message still being dispatched is
                // dropped.
                if (handler == null) {
                    return;
                }
                // Arguments always arrive in this order: what, obj, arg1 (the ints are boxed).
                onMessage(msg.what, msg.obj, msg.arg1);
            }
        };
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.iv_card_me_back:
                    closeWithResult();
                    break;
                case R.id.iv_setting:
                    intent = new Intent();
                    intent.setClass(appContext, FragmentContainerActivity.class);
                    intent.putExtra("className", SettingFragment.class.getName());
                    // Started through the host activity, so the result returns to the activity
                    // rather than to this fragment.
                    hostActivity.startActivityForResult(intent, 666);
                    break;
                case R.id.ll_follow:
                    EventTracker.getInstance().track(TrackEventBuilder.create()
                            .setCategory("Following").setPage("UserHome").setElement("Follow")
                            .setAction(EventAction.Click).putParam("uid", userId).build());
                    intent = new Intent(hostActivity, FriendActivity.class);
                    intent.putExtra("fuid", userId);
                    intent.putExtra("tab", 1);
                    // "isMe" is true only when the card belongs to the signed-in user. In that
                    // case the result comes back to this fragment.
                    intent.putExtra("isMe", (userId == currentUser.getUserId()));
                    if (userId == currentUser.getUserId()) {
                        startActivityForResult(intent, 666);
                    } else {
                        startActivity(intent);
                    }
                    break;
                case R.id.ll_fans:
                    intent = new Intent(hostActivity, FriendActivity.class);
                    intent.putExtra("fuid", userId);
                    intent.putExtra("tab", 2);
                    intent.putExtra("isMe", (userId == currentUser.getUserId()));
                    if (userId == currentUser.getUserId()) {
                        startActivityForResult(intent, 666);
                    } else {
                        startActivity(intent);
                    }
                    break;
                case R.id.ll_support:
                    // Support taps do nothing until pageInfo has been set.
                    if (pageInfo == null) {
                        return;
                    }
                    intent = new Intent(hostActivity, RelationPraseActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", pageInfo.getId());
                    bundle.putInt("userId", userId);
                    intent.putExtras(bundle);
                    if (userId == currentUser.getUserId()) {
                        startActivityForResult(intent, 666);
                    } else {
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // Shortens large counts with the units 万 (10^4) and 亿 (10^8)
    public String formatCount(int count) {
        String countText;
        // Examples: 9999 -> "9999"; 12345 -> 12.345 rounds to "1.2万"; 20000 -> "2.0万"; 99999 ->
        // "10.0万"; 100000 -> "10万"; 99999999 -> "9999万"; 250000000 -> "2亿". Negative counts are
        // printed as they are.
        if (count <= 9999) {
            countText = "" + count;
        } else if (count < 100000) {
            float n = Math.round(count / 10000f * 10) / 10f;
            countText = n + "万";
        } else if (count < 100000000) {
            // Integer division truncates. For example, 123456 gives "12万".
            countText = (count / 10000) + "万";
        } else {
            // This also truncates: 199999999 gives "1亿".
            countText = (count / 100000000) + "亿";
        }
        return countText;
    }

    public void initViews() {
        backButton = (ImageView) findView(R.id.iv_card_me_back);
        settingButton = (ImageView) findView(R.id.iv_setting);
        avatarView = (ImageView) findView(R.id.iv_card_me_avatar);
        nicknameView = (TextView) findView(R.id.tv_card_me_nickname);
        userIdView = (TextView) findView(R.id.tv_user_id);
        followLayout = (LinearLayout) findView(R.id.ll_follow);
        followNumberView = (TextView) findView(R.id.tv_follow_number);
        fansLayout = (LinearLayout) findView(R.id.ll_fans);
        fansNumberView = (TextView) findView(R.id.tv_fans_number);
        supportLayout = (LinearLayout) findView(R.id.ll_support);
        supportNumberView = (TextView) findView(R.id.tv_support_number);
        functionLayout = (LinearLayout) findView(R.id.ll_me_function);
        // The function row appears only on the signed-in user's own card.
        functionLayout.setVisibility(userId == currentUser.getUserId() ? View.VISIBLE : View.GONE);

        backButton.setOnClickListener(clickListener);
        settingButton.setOnClickListener(clickListener);

        followLayout.setOnClickListener(clickListener);
        fansLayout.setOnClickListener(clickListener);
        supportLayout.setOnClickListener(clickListener);

        // Tab mode shows settings instead of back, because there is no screen to return to.
        if (isTabMode) {
            backButton.setVisibility(View.GONE);
            settingButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            settingButton.setVisibility(View.GONE);
        }
        // This can come out negative or very small on narrow screens.
        int nameMaxWidth = screenWidth - DensityUtils.dpToPx(nameMaxWidthDp);
        nicknameView.setMaxWidth(nameMaxWidth);
    }

    public void closeWithResult() {
        Intent intent = new Intent();
        // Hands the follow state and the card's user id back to the activity that opened it.
        intent.putExtra("followType", followType);
        intent.putExtra("id", userId);
        hostActivity.setResult(Activity.RESULT_OK, intent);
        hostActivity.finish();
    }

    public void applyStatusBar() {
        StatusBarUtils.initStatusBar(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getArguments must not be null. A missing "id" or "tab" reads as 0, and a missing "isTab"
        // reads as false.
        userId = args.getInt("id");
        tab = args.getInt("tab");
        isTabMode = args.getBoolean("isTab", false);

        if (savedInstanceState != null) {
            // pageInfo is restored only when saved state holds the "pageInfo" key.
            if (savedInstanceState.containsKey("pageInfo")) {
                pageInfo = (PageInfo) savedInstanceState.getSerializable("pageInfo");
            }
        }
        // The cast requires the fragment to be hosted by a HostActivity, and it runs before
        // appContext and currentUser can be set.
        hostActivity = (HostActivity) getActivity();
        appContext = hostActivity.getApplicationContext();
        currentUser = AccountUtils2.getUserInfo(appContext);
        screenWidth = Utils.getScreenWidth();

        // Sent only when the card belongs to someone other than the signed-in user.
        if (AccountUtils2.getUserId(appContext) != userId) {
            appContext.sendBroadcast(new Intent("com.lehai.stop_play"));
        }
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // A null token removes every pending message and callback, so onMessage is not called
            // after destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }
}
