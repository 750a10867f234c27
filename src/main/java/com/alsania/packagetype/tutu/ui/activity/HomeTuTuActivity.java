/*
 * Runs the app's home screen: a bottom bar of five tabs that swaps fragments into one container,
 * with a splash ad laid over it that hides after a three-second countdown or when tapped. onCreate
 * starts the media setup, a license file download, intent routing and init(). init() wires the
 * views, opens the live-list tab, registers the push receiver, starts the background service and
 * fetches share settings. currentFragment is shared state: showFragment sets it, and it receives
 * badge updates, activity results and news popups. News popups arrive through EventBus and show
 * only while the live list is on screen and the ad is hidden.
 */
package com.alsania.packagetype.tutu.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.LicenseConfig;
import com.enmoli.core.util.JsonUtil;
import com.media.player.init.MediaSetup;
import com.alsania.statistics.EventAction;
import com.alsania.statistics.EventTracker;
import com.alsania.statistics.TrackEventBuilder;
import com.alsania.config.ConfigHelper;
import com.alsania.domain.FragmentCache;
import com.alsania.domain.NewsHandleInfo;
import com.alsania.domain.SessionManager;
import com.alsania.domain.UserInfo;
import com.alsania.domain.event.CategoryPosterEvent;
import com.alsania.domain.event.NewsEvent;
import com.alsania.domain.event.RoomListEvent;
import com.alsania.fragment.BaseFragment;
import com.alsania.http.HttpRequest;
import com.alsania.http.HttpResponseListener;
import com.alsania.http.RequestOptions;
import com.alsania.net.ApiPaths;
import com.alsania.net.UrlManager;
import com.alsania.packagetype.tutu.ui.fragment.ArmyTuTuFragment;
import com.alsania.packagetype.tutu.ui.fragment.CardOwnTuTuFragment;
import com.alsania.packagetype.tutu.ui.fragment.LiveShowsTuTuFragment;
import com.alsania.packagetype.tutu.ui.fragment.RankingListTuTuFragment;
import com.alsania.packagetype.tutu.ui.fragment.RechargeTuTuFragment;
import com.alsania.provider.ConfigManager;
import com.alsania.show.event.CardEvent;
import com.alsania.ui.HostActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.ui.juvenile.helper.JuvenileModeHelper;
import com.alsania.ui.show.RoomNavigator;
import com.alsania.utils.AccountUtils;
import com.alsania.utils.AppInfo;
import com.alsania.utils.IntentRouter;
import com.alsania.utils.LicenseBagDownloader;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.UserStore;
import com.alsania.utils.Utils;
import com.alsania.view.NotificationDialog;
import com.tencent.bugly.crashreport.CrashReport;
import com.tutu.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/*
 *   主页: 包含5个Tab页（直播房间列表、排行榜、军团、充值、我）
 */

public class HomeTuTuActivity extends HostActivity {

    private FragmentManager fragmentManager;

    private View liveShowTab;
    private View boardTab;
    private View messageTab;
    /**
     * Public, but no code here changes it after init() looks it up.
     */
    public TextView messageTabBadge;
    private View findTab;
    private View meTab;
    private TextView meTabBadge;
    private TextView findTabBadge;

    /**
     * Set by showFragment whenever it resolves a tab. updateMessageBadge, onActivityResult,
     * onNewIntent and showNewsPopup read it, so it can be null only before the first tab is shown.
     */
    public BaseFragment currentFragment;
    // 传给直播列表页的分类标签
    private ArrayList<FragmentCache> tagList;
    /**
     * Refreshed from UserStore on every onResume.
     */
    UserInfo userInfo;

    private RelativeLayout adLayout;
    private TextView skipText;

    //开屏广告倒计时秒数
    private int countdown = 3;
    //计时handler
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Trace with countdown 3: init posts the first message at 1s, showing "跳过 2";
                    // later messages show 1 and then 0. On that third tick the ad has already been
                    // hidden, so the early return below stops the chain.
                    skipText.setText("跳过 " + tickCountdown());
                    if (countdown <= 0) return;
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    break;
            }
        }
    };
    //倒计时每跳一秒执行一次
    private int tickCountdown() {
        // Reaching zero hides the ad, clears pending messages and runs the juvenile-mode check.
        // The skip button and a routed ad tap finish the same way.
        countdown--;
        if (countdown <= 0) {
            adLayout.setVisibility(View.GONE);
            countdownHandler.removeCallbacksAndMessages(null);
            JuvenileModeHelper.check(this);
        }
        return countdown;
    }

    private View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Drops a second tap that comes too quickly, so one tap can't start two intents.
            if (com.alsania.utils.Utils.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.iv_ad_pic:
                    // The ad image carries its target URL in its view tag. With no URL, or a URL
                    // that IntentRouter can't turn into an intent, the tap does nothing and the
                    // countdown keeps running.
                    String url = (String) v.getTag();
                    if (url != null && !TextUtils.isEmpty(url)) {
                        EventTracker.getInstance().track(TrackEventBuilder.create().setCategory("Splash").setPage("Splash").setElement("Page").setAction(EventAction.Click).build());
                        Intent intent = null;
                        try {
                            intent = IntentRouter.parse(url, getApplicationContext(), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (intent != null) {
                            IntentRouter.startIntent(HomeTuTuActivity.this, intent);
                            // The countdown is stopped at once, but the ad is hidden only 1s
                            // later, after the routed screen has started on top of this one.
                            countdownHandler.removeCallbacksAndMessages(null);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    JuvenileModeHelper.check(HomeTuTuActivity.this);
                                    adLayout.setVisibility(View.GONE);
                                }
                            }, 1000);
                        }
                    }
                    break;
                case R.id.tv_ad_pic:
                    // The skip text ends the ad at once, with the same steps as the countdown
                    // reaching zero.
                    countdownHandler.removeCallbacksAndMessages(null);
                    JuvenileModeHelper.check(HomeTuTuActivity.this);
                    adLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (com.alsania.utils.Utils.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.home_bottom_tab1:
                    // A tap on the tab that is already selected is ignored, so the fragment is not
                    // rebuilt and the tracking events are not posted twice.
                    if (!liveShowTab.isSelected())
                        showFragment(MESSAGE_TAG_LIVESHOW);
                    break;
                case R.id.home_bottom_tab2:
                    if (!boardTab.isSelected())
                        showFragment(MESSAGE_TAG_BOARD);
                    break;
                case R.id.home_bottom_tab3:
                    if (!messageTab.isSelected())
                        showFragment(MESSAGE_TAG_MESSAGE);
                    break;
                case R.id.home_bottom_tab4:
                    // In restricted mode the last two tabs show a tip and keep the current
                    // selection.
                    if (AccountUtils.isRestrictedMode()) {
                        Utils.showRestrictedModeTip(HomeTuTuActivity.this);
                    } else if (!findTab.isSelected())
                        showFragment(MESSAGE_TAG_FIND);
                    break;
                case R.id.home_bottom_tab5:
                    if (AccountUtils.isRestrictedMode()) {
                        Utils.showRestrictedModeTip(HomeTuTuActivity.this);
                    } else if (!meTab.isSelected())
                        showFragment(MESSAGE_TAG_ME);
                    break;
            }
        }
    };

    private void selectTab(View view) {
        // Every tab is cleared before the chosen one is set, so exactly one tab is selected at a
        // time.
        liveShowTab.setSelected(false);
        boardTab.setSelected(false);
        messageTab.setSelected(false);
        findTab.setSelected(false);
        meTab.setSelected(false);
        view.setSelected(true);
    }

    private static final String MESSAGE_TAG_LIVESHOW = "liveshow";
    private static final String MESSAGE_TAG_BOARD = "board";
    private static final String MESSAGE_TAG_MESSAGE = "message";
    private static final String MESSAGE_TAG_FIND = "find";
    private static final String MESSAGE_TAG_ME = "me";

    /**
     * Each tag maps to exactly one fragment class, which is why the casts after findFragmentByTag
     * hold. A null or unknown tag matches no branch and leaves the screen and currentFragment
     * unchanged; onNewIntent relies on this when "to" is absent.
     */
    private void showFragment(String fragmentTag) {
        BaseFragment targetFragment = null;
        if (MESSAGE_TAG_LIVESHOW.equals(fragmentTag)) {
            selectTab(liveShowTab);
            // A fragment reused by tag keeps its state. A new one is built only the first time,
            // and the live list receives the tagList from the launch intent.
            targetFragment = (BaseFragment) fragmentManager.findFragmentByTag(fragmentTag);
            if (targetFragment == null) {
                /* 直播间房间列表fragment */
                targetFragment = LiveShowsTuTuFragment.newInstance(tagList);
            }
            ((LiveShowsTuTuFragment) targetFragment).applyStatusBar();
            EventBus.getDefault().post(new RoomListEvent(2));
        } else if (MESSAGE_TAG_BOARD.equals(fragmentTag)) {
            selectTab(boardTab);
            targetFragment = (BaseFragment) fragmentManager.findFragmentByTag(fragmentTag);
            if (targetFragment == null) {
                /* 排行页 fragment */
                targetFragment = new RankingListTuTuFragment();
            }
            ((RankingListTuTuFragment) targetFragment).refreshStatusBar();
            EventBus.getDefault().post(new CategoryPosterEvent("CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER", true));
        } else if (MESSAGE_TAG_MESSAGE.equals(fragmentTag)) {
            selectTab(messageTab);
            targetFragment = (BaseFragment) fragmentManager.findFragmentByTag(fragmentTag);
            if (targetFragment == null) {
                /* 军团fragment */
                targetFragment = new ArmyTuTuFragment();
            }
            EventTracker.getInstance().track(TrackEventBuilder.create().setCategory("Home").setPage("Army").setElement("ArmyList").setAction(EventAction.Click).build());
            ((ArmyTuTuFragment) targetFragment).updateTitleBar();
            EventBus.getDefault().post(new CategoryPosterEvent("CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER", true));
        } else if (MESSAGE_TAG_FIND.equals(fragmentTag)) {
            selectTab(findTab);
            targetFragment = (BaseFragment) fragmentManager.findFragmentByTag(fragmentTag);
            if (targetFragment == null) {
                /* 充值页 fragment */
                targetFragment = new RechargeTuTuFragment();
            }
            EventTracker.getInstance().track(TrackEventBuilder.create().setCategory("Discovery").setPage("DiscoveryHome").setElement("PageView").setAction(EventAction.View).build());
            ((RechargeTuTuFragment) targetFragment).updateStatusBar();
            EventBus.getDefault().post(new CategoryPosterEvent("CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER",true));
        } else if (MESSAGE_TAG_ME.equals(fragmentTag)) {
            selectTab(meTab);
            targetFragment = (BaseFragment) fragmentManager.findFragmentByTag(fragmentTag);
            // A new "me" fragment is built for the logged-in owner. Only a reused one has its
            // status bar reapplied and its data reloaded.
            if (targetFragment == null) {
                /* 我 fragment */
                targetFragment = CardOwnTuTuFragment.newInstance(UserStore.getUserInfo(getApplicationContext()).getOwnerId(), 1, true);
            } else {
                ((CardOwnTuTuFragment) targetFragment).applyStatusBar();
                ((CardOwnTuTuFragment) targetFragment).reloadData();
            }
            EventTracker.getInstance().track(TrackEventBuilder.create().setCategory("Home").setPage("Me").setElement("Me").setAction(EventAction.Click).build());
            EventBus.getDefault().post(new CategoryPosterEvent("CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER", true));
        }
        if (fragmentManager != null && targetFragment != null) {
            currentFragment = targetFragment;
            // A fragment that is already attached only becomes currentFragment. Otherwise it
            // replaces the container content under its tag and is pushed to the back stack.
            if (targetFragment.isAdded()) return;
            fragmentManager.beginTransaction().replace(R.id.home_container, targetFragment, fragmentTag).addToBackStack(fragmentTag).commit();
        }
    }

    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both broadcast actions are the ones registerPushReceiver subscribes to, and each
            // only refreshes the badge.
            if (AppInfo.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())
                    || "com.lehai.receive_openfiremsg".equals(intent.getAction())) {
                updateMessageBadge();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 and 0 turns off the entry animation.
        overridePendingTransition(0, 0);
        setContentView(R.layout.tutu_activity_home);
        EventBus.getDefault().register(this);
        // fragmentManager and tagList must be set before init(), because init() calls
        // showFragment, which uses both. tagList is null when the launch intent has no "tag"
        // extra.
        fragmentManager = getSupportFragmentManager();
        tagList = (ArrayList<FragmentCache>) getIntent().getSerializableExtra("tag");
        setCrashUserId();
        ShowSelfApp.getInstance().onHomeCreated();

        // 媒体组件初始化
        MediaSetup mMediaSetup = new MediaSetup();
        // The media component is set up only once per process.
        if (!mMediaSetup.isInitialized()) {
            mMediaSetup.initialize();
        }

        // download the license bag file
        String licBagDirName = ConfigHelper.getValue("dy.sdk.cert");
        String licBagName = "licbag";
        LicenseBagDownloader downloader = new LicenseBagDownloader(licBagDirName, licBagName, new LicenseBagDownloader.Listener() {
            @Override
            public void onProgress(int downloaded, int total) {

            }

            @Override
            public void onDownloaded(String downloadedFilePath) {
                String licFilePath;
                File downloadedFile = new File(downloadedFilePath);
                // If the download didn't leave a file, the path is rebuilt under the app's
                // external "assets/resource/LicenseBag.bundle" folder. The current
                // LicenseConfig.licensePath is used as the relative file name there, and either
                // result is written back to that static field.
                if (!downloadedFile.exists()) {
                    // file missing, use the copy under assets
                    File assetDir = getExternalFilesDir("assets");
                    String baseDirPath = assetDir.getAbsolutePath() + File.separator + "resource";
                    String bundleDirPath = baseDirPath + File.separator + "LicenseBag.bundle";
                    File bundleDir = new File(bundleDirPath);
                    licFilePath = new File(bundleDir, LicenseConfig.licensePath).getAbsolutePath();
                } else {
                    licFilePath = downloadedFilePath;
                }
                LicenseConfig.licensePath = licFilePath;
            }
        });
        downloader.start();

        // The status bar is set after init(), once the tab fragments and views exist.
        init();
        StatusBarUtils.setStatusBar(this, null);

        // 处理外部跳转逻辑
        String roomUrl = getIntent().getStringExtra("custom_url");
        // A "custom_url" extra takes priority over "roomId". A URL that can't be parsed is
        // dropped, and a roomId of 0 means no room is opened.
        if (roomUrl != null) {
            Intent intent = null;
            try {
                intent = IntentRouter.parse(roomUrl, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (intent != null) {
                IntentRouter.startIntent(this, intent);
            }
        } else {
            int roomId = getIntent().getIntExtra("roomId", 0);//房间id
            if (roomId != 0) {
                RoomNavigator.enterRoom(this, roomId);
            }
        }
    }

    private void setCrashUserId() {
        // Concatenation turns the numeric user id into the string the crash reporter expects.
        CrashReport.setUserId("" + UserStore.getUserInfo(this).getUserId());
    }

    @Override
    public void init() {
        // The splash ad covers the screen until the countdown ends or it is tapped.
        adLayout = findViewById(R.id.rl_ad);
        skipText = findViewById(R.id.tv_ad_pic);
        skipText.setOnClickListener(adClickListener);
        findViewById(R.id.iv_ad_pic).setOnClickListener(adClickListener);
        // Starts the splash countdown: the first tick comes 1s later.
        countdownHandler.sendEmptyMessageDelayed(0, 1000);

        liveShowTab = findViewById(R.id.home_bottom_tab1);
        boardTab = findViewById(R.id.home_bottom_tab2);
        messageTab = findViewById(R.id.home_bottom_tab3);
        findTab = findViewById(R.id.home_bottom_tab4);
        meTab = findViewById(R.id.home_bottom_tab5);

        liveShowTab.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.tutu_home_bottom_show_iv_selector);
        boardTab.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.tutu_home_bottom_board_iv_selector);
        messageTab.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.tutu_home_bottom_message_iv_selector);
        findTab.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.tutu_home_bottom_recharge_iv_selector);
        meTab.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.tutu_home_bottom_me_iv_selector);

        ((TextView) liveShowTab.findViewById(R.id.tv_text)).setText("首页");
        ((TextView) boardTab.findViewById(R.id.tv_text)).setText("排行");
        ((TextView) messageTab.findViewById(R.id.tv_text)).setText("军团");
        ((TextView) findTab.findViewById(R.id.tv_text)).setText("充值");
        ((TextView) meTab.findViewById(R.id.tv_text)).setText("我");

        messageTabBadge = messageTab.findViewById(R.id.tv_msg);
        meTabBadge = meTab.findViewById(R.id.tv_msg);
        findTabBadge = findTab.findViewById(R.id.tv_msg);

        liveShowTab.setOnClickListener(tabClickListener);
        boardTab.setOnClickListener(tabClickListener);
        messageTab.setOnClickListener(tabClickListener);
        findTab.setOnClickListener(tabClickListener);
        meTab.setOnClickListener(tabClickListener);

        // The first tab is marked selected before showFragment runs. showFragment goes through
        // selectTab, which sets the same state again.
        liveShowTab.setSelected(true);

        showFragment(MESSAGE_TAG_LIVESHOW);

        registerPushReceiver();

        // Registers this activity in the app's task list under the shared task key.
        addTask(com.alsania.utils.Utils.getTaskKey(), this);

        startService(new Intent(getApplicationContext(), ShowselfService.class));

        // The first badge refresh is delayed 1s, after the views and receiver are set up.
        liveShowTab.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateMessageBadge();
            }
        }, 1000);

        requestShareSettings();
    }

    @Override
    public void refresh(Object... params) {
        // params[0] is the request id and params[1] the response map. Only request 10031 is
        // handled: with status code 0, its "is_new_android" value is passed to the version check.
        int what = (int) params[0];
        HashMap<String, Object> data = (HashMap<String, Object>) params[1];
        if (data != null) {
            int code = (int) data.get(ApiPaths.statusCodeKey);
            String msg = (String) data.get(ApiPaths.messageKey);
            switch (what) {
                case 10031:
                    if (code == 0) {
                        com.alsania.utils.Utils.checkNewVersion(this, (String) data.get("is_new_android"), false);
                    }
                    break;
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        setCrashUserId();
        // The "to" extra picks the tab. With no extra, the tab stays as it is.
        showFragment(intent.getStringExtra("to"));
        // The tag is applied after the switch and only when the live list is then current. For
        // example, to "liveshow" plus tag_id "5" selects that category, while to "board" ignores
        // tag_id.
        String tagId = intent.getStringExtra("tag_id");
        // Applied after the tab switch, when currentFragment is then the live list.
        if (!TextUtils.isEmpty(tagId) && currentFragment instanceof LiveShowsTuTuFragment) {
            ((LiveShowsTuTuFragment) currentFragment).selectTab(tagId);
        }
        JuvenileModeHelper.check(this);
        // Asks card views to reload their data for the user who may have changed.
        EventBus.getDefault().post(new CardEvent(CardEvent.CardRefreshType.REFRESH_CARD_DATA));
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        updateMessageBadge();
        // Clears the background flag each time the home screen returns to the foreground.
        ShowSelfApp.setInBackground(false);
        userInfo = UserStore.getUserInfo(this);
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes this screen directly: the key is consumed and a confirm dialog appears
        // instead. The message comes from config entry 122 for the user's type, and an empty
        // result falls back to one of two strings, depending on whether the type is 1.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            UserInfo userInfo = UserStore.getUserInfo(getApplicationContext());
            String alert = ConfigManager.getInstance().getConfig(122, 0, userInfo.getUserType(), "0");
            if (alert == null || "".equals(alert)) {
                alert = getString(userInfo.getUserType() == 1 ? R.string.shutdown_alert1 : R.string.shutdown_alert2);
            }
            new AlertDialog.Builder(this).setMessage(alert).setPositiveButton(R.string.shutdown_alert3,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent;// 回到后台运行
                            try {
                                // The HOME intent moves the user to the launcher before exit()
                                // runs. A failure to start it is logged, and exit() still runs.
                                intent = new Intent();
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.setAction(Intent.ACTION_MAIN);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            exit();
                        }
                    }).setNegativeButton(R.string.shutdown_alert4, null).create().show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the visible tab, because its fragment started the request
        // through this activity.
        if (currentFragment != null) currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerPushReceiver and the register call in onCreate, so no receiver or
        // subscriber outlives the activity.
        if (pushReceiver != null) unregisterReceiver(pushReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Fetches share settings once per init(). Only a response whose status equals
     * ApiPaths.statusFlag and that has a "data" object is stored, as two lists keyed "1" and "4".
     * Null or failed responses leave the stored settings unchanged.
     */
    private void requestShareSettings() {
        HashMap<Object, Object> httpParams = new HashMap<>();
        httpParams.put("accessToken", UserStore.getUserInfo(this).getAccessToken());
        String urlString = String.format(UrlManager.getInstance().buildUrl("v2/share/multisetting",
                httpParams));
        RequestOptions requestOptions = new RequestOptions(RequestOptions.GET);
        HttpRequest request = new HttpRequest(urlString, null,
                requestOptions, this);
        request.start(new HttpResponseListener() {
            @Override
            public void onRequestFinish(HttpRequest httpRequest, Object response) {
                JSONObject jResult = (JSONObject) response;
                if (jResult != null) {
                    int status = jResult.optInt(ApiPaths.statusCodeKey);
                    if (status == ApiPaths.statusFlag) {
                        JSONObject jsonData = jResult.optJSONObject("data");
                        if (jsonData != null) {
                            UserStore.saveShareSettingsType1(jsonData.optJSONArray("1"));
                            UserStore.saveShareSettingsType4(jsonData.optJSONArray("4"));
                        }
                    }
                }
            }
        });
    }

    private void registerPushReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // These actions must match the ones pushReceiver checks in onReceive.
        intentFilter.addAction(AppInfo.ACTION_RECEIVE_MESSAGE);
        intentFilter.addAction("com.lehai.receive_openfiremsg");
        registerReceiver(pushReceiver, intentFilter);
    }

    private void updateMessageBadge() {
        // The "me" badge shows whenever any unread notice exists. The current fragment is then
        // told, so it can refresh its own counters.
        meTabBadge.setVisibility(SessionManager.getInstance().getUnreadNotice() != null ? View.VISIBLE : View.GONE);
        if (currentFragment != null) {
            currentFragment.onMessageUpdate();
        }
    }

    /**
     * 显示消息提醒
     */
    public void showNewsPopup() {
        try {
            final String messages = UserStore.getNewsJson();
            // Popups are only shown over the live list, with stored news present, the splash ad
            // gone and no other notification dialog open.
            if (!(currentFragment instanceof LiveShowsTuTuFragment) || TextUtils.isEmpty(
                    messages) || (adLayout != null && adLayout.getVisibility() == View.VISIBLE) ||
                    NotificationDialog.getInstance().isShowing()) {
                return;
            }
            LinkedHashMap<String, NewsHandleInfo> namesMap;
            // Parsing into a LinkedHashMap keeps the stored order, so the first eligible entry in
            // storage is shown first.
            namesMap = JsonUtil.fromJson(
                    UserStore.getNewsJson(), LinkedHashMap.class,
                    String.class, NewsHandleInfo.class);
            Iterator<Map.Entry<String, NewsHandleInfo>> it = namesMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, NewsHandleInfo> entry = it.next();
                Object key = entry.getKey();
                NewsHandleInfo info = entry.getValue();
                String location = info.getLocation();
                // Expiry times are compared in seconds. An expired entry is deleted from storage
                // and from the map, but the loop keeps going. An entry whose time equals the
                // expiry, for example 1000 against 1000, is neither shown nor deleted.
                long currentTime = System.currentTimeMillis() / 1000L;
                if (currentTime > info.getExpiretime()) {
                    com.alsania.utils.Utils.removeNews(key);
                    it.remove();
                }
                if (("hall".equals(location) || "all".equals(location)) && currentTime < info
                        .getExpiretime()) {
                    // Only one popup opens per call. When it is dismissed, the method runs again
                    // to re-read storage and show the next eligible entry.
                    NotificationDialog.getInstance().show(this, info, key, new NotificationDialog.DismissCallback() {
                        @Override
                        public void onDismissed() {
                            showNewsPopup();
                        }
                    });
                    break;
                }
            }
        } catch (Exception e) {
            // A parse error or a missing field is only logged, and no popup appears.
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNews(NewsEvent newsEvent) {
        if (newsEvent == null) return;
        // Runs on the main thread, and only while this activity is on top, so news arriving while
        // another screen is in front is not shown here.
        if (com.alsania.utils.Utils.isTopActivity(getClass().getCanonicalName())) showNewsPopup();
    }
}
