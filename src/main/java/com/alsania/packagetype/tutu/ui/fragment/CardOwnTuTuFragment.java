/*
 * Shows a user card for one user id, which is either the signed-in user's own card or another
 * user's card, depending on whether userId equals currentUser's uid. Setup inflates the layout,
 * wires the clicks and starts two loads: a service task for the profile (code 1004) and an HTTP
 * request for props and medals. A successful profile reply in onMessage then queues an
 * achievements task (20016), and that reply's extras are merged into the shared pageInfo.
 * Following and unfollowing go through task 10052, and the relation, followAction and
 * followRequesting fields keep the button text, the confirm dialog and the reply handling in step.
 * Clicks open other screens with request codes 555, 666 and 777, and onActivityResult maps each
 * code to a partial or full reload.
 */
package com.alsania.packagetype.tutu.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.http.HttpRequest;
import com.alsania.http.HttpResponseListener;
import com.alsania.http.RequestParams;
import com.alsania.domain.MedalBean;
import com.alsania.domain.PageInfo;
import com.alsania.domain.PropsResponse;
import com.alsania.domain.UserInfo;
import com.alsania.domain.WardBean;
import com.alsania.image.ImageLoader2;
import com.alsania.image.LevelIconUtils;
import com.alsania.net.ApiPaths;
import com.alsania.packagetype.tutu.ui.view.UserCardAchievementSubItemTuTu;
import com.alsania.service.ServiceTask;
import com.alsania.show.event.CardEvent;
import com.alsania.show.event.FollowEvent;
import com.alsania.show.bean.MedalListBean;
import com.alsania.show.bean.PropShallBean;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.JoinTeamGroupActivity;
import com.alsania.ui.MessageActivity;
import com.alsania.ui.MotoringMoreActivity;
import com.alsania.ui.ProfileActivity;
import com.alsania.ui.ServiceCenterActivity;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.ui.WardMoreActivity;
import com.alsania.ui.activity.card.CardMedalMoreActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.AccountUtils2;
import com.alsania.utils.Utils;
import com.tutu.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view wired in bindClickListeners uses this fragment as its listener, so onClick tells the
 * views apart by id.
 */
public class CardOwnTuTuFragment extends CardBaseTuTuFragment implements View.OnClickListener{
    /**
     * Phone number from the last 1004 reply; it is written to the stored account only on the own
     * card.
     */
    private String mobile;
    /**
     * Filled from the 1004 reply and only passed on to the profile screen.
     */
    private int vipStatus;
    /**
     * The prop and medal lists below are null until a props reply arrives with the success status,
     * and applyCardData replaces all of them at once.
     */
    private ArrayList<WardBean> wardProps;
    private ArrayList<PropShallBean> vehicleProps;
    private ArrayList<PropShallBean> luckNumberProps;
    private ArrayList<PropShallBean> manageRooms;
    private ArrayList<MedalListBean> anchorMedals, userMedals;
    private String anchorLevelUrl,userLevelUrl;
    /**
     * These counters stay 0 until the first successful props reply, and then pass to the medal
     * screen unchanged.
     */
    private int medalTotalStatus,userMedalNum,anchorMedalNum;
    /**
     * The code treats 2 and 3 as following and 0 and 1 as not following; see updateFollowState and
     * the tv_follow branch of onClick.
     */
    public int relation;


    private TextView tvMessage, tvServiceCenter, tvMedal, tvWard, tvCar, tvArmy,tvPrivateLetter,tvFollow;
    private UserCardAchievementSubItemTuTu achievementWealth, achievementStar, achievementFlower;
    private RelativeLayout bottomLayout;

    /**
     * The values go into the arguments Bundle so the framework can hand them back when it
     * recreates the fragment.
     */
    public static CardOwnTuTuFragment newInstance(int uid, int type, boolean isTab) {
        CardOwnTuTuFragment cardOwnFragment = new CardOwnTuTuFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", uid);
        bundle.putInt("tab", type);
        bundle.putBoolean("isTab", isTab);
        cardOwnFragment.setArguments(bundle);
        return cardOwnFragment;
    }



    @Override
    public void onEmptyState() {

    }


    /**
     * Handles replies to the service tasks this fragment queues (1004, 10052 and 20016). Any other
     * code skips every branch and only closes the dialogs.
     */
    @Override
    public void onMessage(Object... objs) {
        // The progress dialog here and the loading view at the end are both closed whatever the
        // reply holds.
        Utils.dismissProgressDialog(null);
        /**服务端数据获取*/
        int operateCode = (Integer) objs[0];
        // objs[0] is the operation code and objs[1] the reply map. A null map skips every branch
        // but releases its request's guard, and loading is still dismissed at the end.
        HashMap<Object, Object> datas = (HashMap<Object, Object>) objs[1];
        if (datas != null) {
            // The reply map must carry an integer status under the status key, because the status
            // is unboxed to an int.
            int status = (Integer) datas.get(ApiPaths.statusCodeKey);
            String msg = (String) datas.get(ApiPaths.messageKey);
            switch (operateCode) {
                case 1004://个人名片
                    // The guard clears before the status check, so after a failed 1004 reply the
                    // next requestUserInfo call can still go out.
                    userInfoLoading = false;
                    if (status == ApiPaths.statusFlag) {
                        PageInfo newPage = (PageInfo) datas.get("user");
                        vipStatus = (Integer) datas.get("vip_status");
                        mobile = (String) datas.get("mobile");
                        // Only the own card writes the fetched phone number back to the stored
                        // account. A missing or empty number leaves the stored value as it is.
                        if (userId == currentUser.getUid() && mobile != null && !TextUtils.isEmpty(mobile)) {
                            UserInfo newUserInfo = AccountUtils2.getUserInfo(appContext);
                            newUserInfo.setMobile(mobile);
                            AccountUtils2.saveUserInfo(appContext, newUserInfo);
                        }
                        // If the reply has no user object, the old pageInfo stays and the header
                        // is not rebound, but achievements are still requested below.
                        if (newPage != null) {
                            // The gift, affinity, beauty and wealth strings merged in by an
                            // earlier 20016 reply are copied onto the new page. The card keeps
                            // them until the achievements reply below refreshes them.
                            if (pageInfo != null) {//恢复一部分数据
                                newPage.setGifts(pageInfo.getGifts());//用户礼物
                                newPage.setAffinityInfo(pageInfo.getAffinityInfo());//用户魅力
                                newPage.setBeautyInfo(pageInfo.getBeautyInfo());//用户美貌
                                newPage.setWealthInfo(pageInfo.getWealthInfo());//用户财富
                            }
                            pageInfo = newPage;
                            vUrl = (String) datas.get("v_url");//vip url
                            bindUserInfo();
                            // Follow state matters only on another user's card, since initView
                            // hides the follow bar on the own card.
                            if (userId != currentUser.getUid()) {
                                relation = pageInfo.getRelation();
                                updateFollowState();
                            }
                        }
                        // Achievements are requested only after a successful 1004 reply, so case
                        // 20016 normally finds pageInfo already set.
                        requestAchievements();
                    } else {
                        Utils.showToast(msg);
                    }
                    break;
                case 10052://关注或取消关注
                    // The code accepts -770 alongside the normal status flag, so the toggle below
                    // runs for that status as well.
                    if (status == ApiPaths.statusFlag || status == -770) {
                        // followAction 1 means a follow just succeeded, so it flips to 2 and the
                        // next tap unfollows. Relation goes 0 to 2 or 1 to 3 here, and back by 2
                        // on unfollow. Other relation values are left unchanged.
                        if (followAction == 1) {
                            followAction = 2;
                            // Example: relation 1 and a follow tap send requestFollow(1). On
                            // success relation becomes 3, followAction becomes 2 and the button
                            // reads 互相关注.
                            if (relation == 1) {
                                relation = 3;
                            } else if (relation == 0) {
                                relation = 2;
                            }
                            // pageInfo is updated as well because setFollowText and the tv_follow
                            // branch of onClick read pageInfo.getRelation() rather than the field.
                            pageInfo.setRelation(relation);
                            updateFollowState();
                        } else if (followAction == 2) {
                            followAction = 1;
                            if (relation == 2) {
                                relation = 0;
                            } else if (relation == 3) {
                                relation = 1;
                            }
                            pageInfo.setRelation(relation);
                            // An unfollow also resets the page's follow flag to 0.
                            pageInfo.setFollowFlag(0);
                            updateFollowState();
                        }
                        /**关注状态修改*/
                        EventBus.getDefault().post(new FollowEvent(FollowEvent.FollowEventType.UPDATE_FOLLOW_STATUS, pageInfo.getUid(), relation));
                    }
                    // For every 10052 reply that has a map, the server message is shown whether
                    // the request succeeded or failed.
                    Utils.showToast(msg);
                    // The follow guard is released for every 10052 reply, success or not.
                    followRequesting = false;
                    break;
                case 20016:
                    // A card without a loaded page has nothing to merge the extras into.
                    if (status == ApiPaths.statusFlag && pageInfo != null) {
                        // The data entry is cast to JSONObject and read directly by
                        // fillUserExtras, so a successful reply must include it.
                        JSONObject mJSONObject = (JSONObject) datas.get("data");
                        fillUserExtras(pageInfo, mJSONObject);

                        // Each of the three achievement rows appears only when its JSON string is
                        // non-empty. If the string fails to parse, the row is already visible but
                        // is left unbound.
                        if (!TextUtils.isEmpty(pageInfo.getWealthInfo())) {
                            achievementWealth.setVisibility(View.VISIBLE);
                            try {
                                // The numeric argument differs per row (2 for wealth, 1 for star,
                                // 4 for flower) and goes straight to bindData. The last flag is
                                // true only on the own card.
                                achievementWealth.bindData(appContext.getString(R.string.user_achieve_title_wealth), R.drawable.achievement_wealth, new JSONObject(pageInfo.getWealthInfo()), 2, userId == currentUser.getUid());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            achievementWealth.setVisibility(View.GONE);
                        }


                        // Star info is not carried over in case 1004, so this row depends entirely
                        // on the latest 20016 merge.
                        if (!TextUtils.isEmpty(pageInfo.getStarInfo())) {
                            achievementStar.setVisibility(View.VISIBLE);
                            try {
                                achievementStar.bindData(appContext.getString(R.string.user_achieve_title_star), R.drawable.achievement_star_level, new JSONObject(pageInfo.getStarInfo()), 1, userId == currentUser.getUid());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            achievementStar.setVisibility(View.GONE);
                        }

                        // The flower row follows the same rule as the two rows above it.
                        if (!TextUtils.isEmpty(pageInfo.getFlowerInfo())) {
                            achievementFlower.setVisibility(View.VISIBLE);
                            try {
                                achievementFlower.bindData(appContext.getString(R.string.user_achieve_title_flower), R.drawable.achievement_flower_level, new JSONObject(pageInfo.getFlowerInfo()), 4, userId == currentUser.getUid());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            achievementFlower.setVisibility(View.GONE);
                        }
                    }
                    break;
            }

        } else if (operateCode == 1004) {
            userInfoLoading = false;
        } else if (operateCode == 10052) {
            followRequesting = false;
        }
        Utils.dismissLoading(getActivity());
    }


    /**
     * Copies optional sections of the 20016 data object into the page. Each key is written only
     * when it is present with the expected JSON type, so a reply without a section keeps the
     * page's earlier value, such as the values carried over in case 1004.
     */
    private void fillUserExtras(PageInfo userPage, JSONObject data) {
        // isNull is true both for a missing key and for JSON null, so either case skips
        // rcv_medals. A present value that is not an array makes optJSONArray return null and is
        // skipped too.
        if (!data.isNull("rcv_medals")) {
            JSONArray jsonArray = data.optJSONArray("rcv_medals");
            if (jsonArray != null) {
                List<MedalBean> medals = new ArrayList<MedalBean>();
                // Entries that are not objects, or for which MedalBean.fromJson returns null, are
                // dropped. An array made only of such entries still replaces the medals with an
                // empty list.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    if (obj != null) {
                        MedalBean medal = MedalBean.fromJson(obj.toString());
                        if (medal != null) {
                            medals.add(medal);
                        }
                    }
                }
                userPage.setReceivedMedals(medals);
            }
        }
        JSONArray giftArray = data.optJSONArray("gifts");
        if (giftArray != null) {
            // Sections are stored as JSON text and parsed again where they are used, as in the
            // achievement rows in onMessage.
            userPage.setGifts(giftArray.toString());
        }
        JSONObject beautyObject = data.optJSONObject("beauty_info");
        if (beautyObject != null) {
            userPage.setBeautyInfo(beautyObject.toString());
        }

        JSONObject charmObject = data.optJSONObject("affinity_info");
        if (charmObject != null) {
            userPage.setAffinityInfo(charmObject.toString());
        }

        JSONObject wealthObject = data.optJSONObject("wealth_info");
        if (wealthObject != null) {
            userPage.setWealthInfo(wealthObject.toString());
        }

        JSONObject flowerInfoObject = data.optJSONObject("flower_info");
        if (flowerInfoObject != null) {
            userPage.setFlowerInfo(flowerInfoObject.toString());
        }

        JSONObject anchorInfoObject = data.optJSONObject("anchor_info");
        if (anchorInfoObject != null) {
            userPage.setAnchorInfo(anchorInfoObject.toString());
        }

        JSONObject gardenInfoObject = data.optJSONObject("garden_info");
        if (gardenInfoObject != null) {
            userPage.setGardenInfo(gardenInfoObject.toString());
        }

        // optString returns an empty string for a missing key, so the army and badge fields change
        // only when the reply has a non-empty value.
        if (!TextUtils.isEmpty(data.optString("army_name"))) {
            userPage.setArmyName(data.optString("army_name"));
        }

        if (!TextUtils.isEmpty(data.optString("army_level"))) {
            // The numeric army fields arrive as strings and are converted with Utils.parseInt.
            userPage.setArmyLevel(Utils.parseInt(data.optString("army_level")));
        }

        if (!TextUtils.isEmpty(data.optString("army_role"))) {
            userPage.setArmyRole(Utils.parseInt(data.optString("army_role")));
        }

        if (!TextUtils.isEmpty(data.optString("army_id"))) {
            userPage.setArmyGroupId(Utils.parseInt(data.optString("army_id")));
        }

        if (!TextUtils.isEmpty(data.optString("badge_url"))) {
            userPage.setBadgeUrl(data.optString("badge_url"));
        }

    }


    @Override
    protected View createView() {
        // The layout is inflated with a null parent, so the root element's layout parameters are
        // not resolved against a container here.
        return View.inflate(appContext, R.layout.tutu_fragment_card_own, null);
    }

    @Override
    protected void initView() {
        initViews();
        tvMessage = (TextView) findView(R.id.tv_me_message);
        tvServiceCenter = (TextView) findView(R.id.tv_me_service_center);
        tvMedal = (TextView) findView(R.id.tv_me_medal);
        tvWard = (TextView) findView(R.id.tv_me_ward);
        tvCar = (TextView) findView(R.id.tv_me_car);
        tvArmy = (TextView) findView(R.id.tv_me_army);
        achievementWealth = (UserCardAchievementSubItemTuTu) findView(R.id.rl_user_card_achievement_wealth);
        achievementStar = (UserCardAchievementSubItemTuTu) findView(R.id.rl_user_card_achievement_star);
        achievementFlower = (UserCardAchievementSubItemTuTu) findView(R.id.rl_user_card_achievement_flower);
        bottomLayout = (RelativeLayout) findView(R.id.rl_card_bottom);
        tvPrivateLetter = (TextView) findView(R.id.tv_private_letter);
        tvFollow = (TextView) findView(R.id.tv_follow);
        // The bar with the follow and private-letter buttons is hidden on the own card, so clicks
        // on those two buttons only come from another user's card.
        bottomLayout.setVisibility(userId == currentUser.getUid() ? View.GONE : View.VISIBLE);
        applyStatusBar();
        // Listeners are bound after every lookup above, because bindClickListeners calls
        // setOnClickListener on those fields.
        bindClickListeners();
        // The two loads run independently; only the profile reply goes on to queue the
        // achievements request.
        requestUserInfo();
        requestProps();
    }



    /**
     * Re-reads the signed-in account from storage and points the card at it. After this, userId
     * equals currentUser's uid, so the own-card branches apply.
     */
    public void refreshCardData() {
        currentUser = AccountUtils2.getUserInfo(appContext);
        userId = currentUser.getUid();
        reloadData();
    }

    /**
     * Achievements are not requested directly here; they follow from a successful profile reply.
     * If a profile load is already running, requestUserInfo returns at once.
     */
    public void reloadData() {
        requestUserInfo();
        requestProps();
    }

    /**
     * Does nothing until a profile has loaded. The counts are shown through formatCount rather
     * than as raw numbers.
     */
    public void bindUserInfo() {
        if (pageInfo == null) {
            return;
        }
        nicknameView.setText(pageInfo.getNickname());
        // Shows the display id from the page, not the numeric uid used in requests.
        userIdView.setText("ID: " + pageInfo.getDisplayId());
        ImageLoader2.displayImage(appContext, pageInfo.getAvatar(), R.drawable.icon_avator_backet_user_header, R.drawable.icon_avator_backet_user_header, avatarView);
        followNumberView.setText(formatCount(pageInfo.getFollowCount()));
        fansNumberView.setText(formatCount(pageInfo.getFansCount()));
        supportNumberView.setText(formatCount(pageInfo.getSupportCount()));
    }

    /**
     * Code 555 (another user's army page) reloads achievements, and only when a result Intent came
     * back. Code 666 (profile or own army) reloads profile and props. Code 777 (medal, ward and
     * car screens) reloads props only. Any other code or a non-OK result does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 555 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                requestAchievements();
            }
        } else if (requestCode == 666 && resultCode == Activity.RESULT_OK) {
            reloadData();
        } else if (requestCode == 777 && resultCode == Activity.RESULT_OK) {
            requestProps();
        }
    }

    /**
     * Branches that need the loaded profile return early while pageInfo is null.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;

        switch (v.getId()) {
            case R.id.iv_card_me_avatar://个人头像
                if (pageInfo == null) {
                    return;
                }
                // Only the own card opens the profile editor; on another user's card the avatar
                // does nothing.
                if (userId != currentUser.getUid()) {
                    return;
                }
                intent = new Intent(appContext, ProfileActivity.class);
                bundle = new Bundle();
                bundle.putInt("id", userId);
                bundle.putInt("vip_status", vipStatus);
                bundle.putString("v_url", vUrl);
                // The whole page goes to the editor, whose OK result (666) triggers a full reload.
                bundle.putSerializable("pageInfo", pageInfo);
                intent.putExtras(bundle);
                hostActivity.startActivityForResult(intent, 666);
                break;
            case R.id.tv_me_message:
                intent = new Intent(appContext, MessageActivity.class);
                hostActivity.startActivity(intent);
                break;
            case R.id.tv_me_service_center:
                intent = new Intent();
                intent.setClass(appContext, ServiceCenterActivity.class);
                intent.putExtra("title", getResources().getText(R.string.custom_service));
                intent.putExtra("url", "https://www.app.example/sresource/m/serviceCenterApp/androidServiceCenterapp.html");
                // This is started from the fragment itself and expects no result.
                startActivity(intent);
                break;
            case R.id.tv_me_medal://勋章
                // The medal lists may still be null if the props reply has not arrived, and they
                // are passed on as they are.
                if (pageInfo != null) {
                    intent = new Intent(appContext, CardMedalMoreActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("user_list", userMedals);
                    bundle.putSerializable("anchor_list", anchorMedals);
                    bundle.putInt("usermedal_totalstatus", medalTotalStatus);
                    bundle.putInt("id", userId);
                    // The user counts as an anchor when the page's anchor level is above 0.
                    bundle.putBoolean("isAnchor", pageInfo.getAnchorLevel() > 0);//是否主播
                    bundle.putInt("mType", 1);//跳到勋章的某一个tab页
                    bundle.putString("user_level_url",userLevelUrl);
                    bundle.putInt("user_medal_num",userMedalNum);
                    bundle.putString("anchor_level_url",anchorLevelUrl);
                    bundle.putInt("anchor_medal_num",anchorMedalNum);
                    intent.putExtras(bundle);
                    hostActivity.startActivityForResult(intent, 777);
                }
                break;
            case R.id.tv_me_ward://守护
                // When the ward web switch is on, the page gets a uid parameter added after & or
                // ?, depending on whether the URL already has a query. The own card sends uid=0
                // and another card sends its userId. Example: a URL with no query on the own card
                // ends with ?uid=0.
                if (LevelIconUtils.isWardWebEnabled()) {
                    String wardUrl = LevelIconUtils.getWardUrl();
                    // An empty ward URL opens nothing.
                    if (!TextUtils.isEmpty(wardUrl)) {
                        intent = new Intent(appContext, HtmlDisplayActivity.class);
                        intent.putExtra("title", "守护");
                        if (wardUrl.contains("?")) {
                            wardUrl = wardUrl + "&";
                        } else {
                            wardUrl = wardUrl + "?";
                        }
                        if (userId == currentUser.getUid()) {
                            wardUrl = wardUrl + "uid=" + 0;
                        } else {
                            wardUrl = wardUrl + "uid=" + userId;
                        }
                        intent.putExtra("url", Utils.buildWebUrl(wardUrl));
                        intent.putExtra("displayTitle", false);
                        // Only the own card expects a result (777 reloads props); another user's
                        // ward page opens without one.
                        if (userId != currentUser.getUid()) {
                            hostActivity.startActivity(intent);
                        } else {
                            hostActivity.startActivityForResult(intent, 777);
                        }

                    }
                } else {
                    intent = new Intent(appContext, WardMoreActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("list", wardProps);
                    bundle.putInt("id", userId);
                    intent.putExtras(bundle);
                    if (userId != currentUser.getUid()) {
                        hostActivity.startActivity(intent);
                    } else {
                        hostActivity.startActivityForResult(intent, 777);
                    }

                }
                break;
            case R.id.tv_me_car://座驾
                // Unlike the ward page, the car URL always carries the shown userId, and both the
                // web path and the native path use request code 777.
                if (LevelIconUtils.isCarWebEnabled()) {
                    intent = new Intent(appContext, HtmlDisplayActivity.class);
                    intent.putExtra("title","座驾");
                    String carUrl = LevelIconUtils.getCarUrl(true);
                    // An empty car URL opens nothing, even though the Intent was already built.
                    if (!TextUtils.isEmpty(carUrl)) {
                        if (carUrl.contains("?")) {
                            carUrl = carUrl + "&uid=" + userId;
                        } else {
                            carUrl = carUrl + "?uid=" + userId;
                        }
                        intent.putExtra("url", Utils.buildWebUrl(carUrl));
                        intent.putExtra("displayTitle", false);
                        hostActivity.startActivityForResult(intent, 777);
                    }
                } else {
                    intent = new Intent(appContext, MotoringMoreActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("list", vehicleProps);
                    bundle.putInt("id", userId);
                    intent.putExtras(bundle);
                    hostActivity.startActivityForResult(intent, 777);
                }
                break;

            case R.id.tv_me_army:
                if (pageInfo == null) {
                    return;
                }
                // Another user's army page uses 555, which refreshes achievements only. On the own
                // card, the team page (or the join screen when the army id is 0) uses 666 for a
                // full reload.
                if (userId != currentUser.getUid()) {
                    intent = new Intent(appContext, TeamPersonActivity.class);
                    intent.putExtra("jid", pageInfo.getArmyGroupId());
                    hostActivity.startActivityForResult(intent, 555);
                } else {
                    if (pageInfo.getArmyGroupId() != 0) {
                        intent = new Intent(appContext, TeamPersonActivity.class);
                        intent.putExtra("jid", pageInfo.getArmyGroupId());
                        hostActivity.startActivityForResult(intent, 666);
                    } else {
                        intent = new Intent(appContext, JoinTeamGroupActivity.class);
                        hostActivity.startActivityForResult(intent, 666);
                    }

                }
                break;
            case R.id.tv_follow:
                if (pageInfo == null) {
                    return;
                }
                // Relation 0 or 1 means not following, so the tap follows at once; 2 or 3 asks for
                // confirmation before unfollowing.
                if (pageInfo.getRelation() == 0 || pageInfo.getRelation() == 1) {
                    requestFollow(1);
                } else {
                    // The alternate warning is used only when relation is 3 and follow type is 2.
                    String s = getString(relation == 3 && pageInfo.getFollowType() == 2 ? R.string.unfollow_alerat2 : R.string.unfollow_alerat);
                    showConfirmDialog(s);
                }
                break;
            case R.id.tv_private_letter:
                if (pageInfo == null) {
                    return;
                }
                // The chat screen gets the shown user's uid, avatar, relation, nickname and gender
                // from the loaded page.
                Intent iChat = new Intent(appContext, ChatActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("fuid", pageInfo.getUid());
                mBundle.putString("favatar", pageInfo.getAvatar());
                mBundle.putInt("relation", pageInfo.getRelation());
                mBundle.putString("fnickname", pageInfo.getNickname());
                mBundle.putInt("f_gender", pageInfo.getGender());
                iChat.putExtras(mBundle);
                startActivity(iChat);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, which unregisters, so CardEvent posts can reach this
        // fragment between the two.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CardEvent cardEvent) {
        switch (cardEvent.type) {
            case REFRESH_CARD_DATA:
                refreshCardData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the first profile reply; afterwards the page is stored under the
        // pageInfo key.
        if (pageInfo != null) {
            outState.putSerializable("pageInfo", pageInfo);
        }
    }

    /**
     * Text changes only when followType is 0 or 1, and only for relation 0 to 3. Any other value
     * keeps the current text.
     */
    private void setFollowText(int relation, int followType, int followSource) {
        if (followType == 0 || followType == 1) {
            switch (relation) {
                case 0:
                case 1:
                    // Relation 1 shows the same text as 0, since both count as not following.
                    tvFollow.setText("关注");
                    break;
                case 2:
                    tvFollow.setText("已关注");
                    break;
                case 3:
                    tvFollow.setText("互相关注");
                    break;
            }
        }
    }

    /**
     * Only the positive button acts, sending the unfollow; the negative button has no listener, so
     * cancelling changes nothing.
     */
    private void showConfirmDialog(String message) {
        new AlertDialog.Builder(hostActivity).setTitle(R.string.prompt)
                .setMessage(message).setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The click that opened this dialog does not send a request, so the follow guard
                // only applies once this button is pressed.
                requestFollow(2);
            }
        }).setNegativeButton(R.string.negative, null).create().show();
    }

    /**
     * A relation of 2 or 3 counts as following, so the next action is unfollow (2). Anything else
     * prepares a follow (1).
     */
    private void updateFollowState() {
        // Example: relation 3 gives followType 1 and followAction 2, so the next confirmed tap
        // sends type 2 to task 10052.
        if (relation == 2 || relation == 3) {
            followType = 1;
            followAction = 2;
        } else {
            followType = 2;
            followAction = 1;
        }
        // The text comes from the page's relation and follow type, not from the field, so both
        // must agree; case 10052 writes the field into pageInfo before calling here.
        setFollowText(pageInfo.getRelation(), pageInfo.getFollowType(), pageInfo.getFollowSource());
    }
    /**
     * A view left out of this list never reaches its branch in onClick.
     */
    private void bindClickListeners(){
        avatarView.setOnClickListener(this);
        tvMessage.setOnClickListener(this);
        tvServiceCenter.setOnClickListener(this);
        tvMedal.setOnClickListener(this);
        tvWard.setOnClickListener(this);
        tvCar.setOnClickListener(this);
        tvArmy.setOnClickListener(this);
        tvPrivateLetter.setOnClickListener(this);
        tvFollow.setOnClickListener(this);
    }

    /**
     * This guard keeps profile loads from overlapping; it is cleared only in onMessage.
     */
    private boolean userInfoLoading;

    /**
     * Drops repeat calls while a 1004 request is pending. Any 1004 reply clears the flag.
     */
    private void requestUserInfo() {
        if (userInfoLoading) {
            return;
        }
        userInfoLoading = true;
        HashMap<Object, Object> requestMap = new HashMap<Object, Object>();
        // The fuid key carries the shown user's id; the reply comes back to onMessage under code
        // 1004.
        requestMap.put("fuid", userId);
        ServiceTask task = new ServiceTask(1004, requestMap);
        hostActivity.addTask(task, appContext, handler);
    }

    /**
     * There is no guard here, so each call queues a new 20016 task and each reply merges into
     * pageInfo again.
     */
    private void requestAchievements() {
        HashMap<Object, Object> requestMap = new HashMap<Object, Object>();
        requestMap.put("fuid", userId);
        ServiceTask task = new ServiceTask(20016, requestMap);
        hostActivity.addTask(task, appContext, handler);
    }
    /**
     * Asks for the first 20 records of type 2 (startindex 0, recordnum 20) for the shown user.
     * There is no guard, so every call sends a fresh request.
     */
    private void requestProps() {
        RequestParams params = new RequestParams();
        params.put("anchor_uid", userId);
        params.put("type", 2);
        params.put("startindex", 0);
        params.put("recordnum", 20);
        String url = HttpRequest.buildUrl("serv_getprop_shall.php", 0);
        PropsResponse response = new PropsResponse();
        HttpRequest httpRequest = new HttpRequest(url, params, response, getRequestContext());
        httpRequest.send(new HttpResponseListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object result) {
                HashMap<Object, Object> map = (HashMap<Object, Object>) result;
                applyCardData(map);
            }
        });
    }

    /**
     * On success, every prop and medal field is replaced from the parsed map; on failure, the
     * message is shown and the old values stay. A null map changes nothing.
     */
    private void applyCardData(HashMap<Object, Object> map) {
        if (map != null) {
            int status = (Integer) map.get(ApiPaths.statusCodeKey);
            String msg = (String) map.get(ApiPaths.messageKey);
            if (status == ApiPaths.statusFlag) {
                // The ward switch, medal status and both medal counts are unboxed to int, so a
                // successful map must contain all of them.
                int wardStatus = (Integer) map.get("ward_switch");
                setWardSwitch(wardStatus);//设置守护开关
                anchorMedals = (ArrayList<MedalListBean>) map.get("anchor_medal");
                userMedals = (ArrayList<MedalListBean>) map.get("user_medal");
                wardProps = (ArrayList<WardBean>) map.get("wardPropsBean");
                vehicleProps = (ArrayList<PropShallBean>) map.get("vehiclePropsBean");
                luckNumberProps = (ArrayList<PropShallBean>) map.get("luckNumberPropsBean");
                manageRooms = (ArrayList<PropShallBean>) map.get("manageRoomsBean");

                anchorLevelUrl = (String) map.get("anchor_level_url");
                medalTotalStatus = (Integer) map.get("usermedal_totalstatus");
                userLevelUrl = (String) map.get("user_level_url");
                anchorMedalNum = (Integer) map.get("anchor_medal_num");
                userMedalNum = (Integer) map.get("user_medal_num");
            } else {
                Utils.showToast(msg);
            }
        }

    }


    /**
     * The switch value is stored through AccountUtils2 rather than kept in this fragment.
     */
    private void setWardSwitch(int wardSwitch) {
        /***保存开关*/
        AccountUtils2.saveWardSwitch(wardSwitch);
    }


    /**
     * Set by each 1004 reply that has a user object, and passed to the profile screen.
     */
    private String vUrl;
    /**
     * 0 until follow state is known, 1 when the next request follows, 2 when it unfollows.
     * updateFollowState and case 10052 keep it in step with relation.
     */
    private int followAction = 0;
    /**
     * Set after a follow task is queued and cleared by any 10052 reply, so taps made in between
     * are dropped.
     */
    private boolean followRequesting;

    /**
     * followRequesting stays set until the 10052 reply arrives.
     */
    private void requestFollow(int action) {
        if (followRequesting) {
            return;
        }
        // followAction is set before the reply comes so that case 10052 knows which direction
        // succeeded.
        followAction = action;
        HashMap<Object, Object> requestMap = new HashMap<Object, Object>();
        // Reads pageInfo directly, so callers must have a loaded page; both follow paths in
        // onClick check for null first.
        requestMap.put("fuid", pageInfo.getUid());
        requestMap.put("type", action);
        ServiceTask task = new ServiceTask(10052, requestMap);
        hostActivity.addTask(task, appContext, handler);
        // The guard is set only after the task is queued; the early return above drops any call
        // made while it is set.
        followRequesting = true;

    }

}
