/*
 * Holds the app's endpoint names as mutable static strings and works out the channel string for
 * this build. Endpoints come in two relative forms, serv_*.php script names and v2/ paths, none
 * with a host, and some carry String.format placeholders or a query string. getChannel builds a
 * default from a fixed prefix and AppInfo.versionName. It keeps a decoded channel from Utils only
 * when that channel has the same stem as the default, caches the result in the static channel
 * field and writes it to KeyValueStore on every call. The remaining ints and strings hold status
 * keys and numeric error codes, and no field is final.
 */
package com.alsania.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alsania.utils.AppInfo;
import com.alsania.utils.KeyValueStore;
import com.alsania.utils.Utils;

/**
 * 大接口地址管理类
 */
public class ApiPaths {

    /** 获取当前渠道号 */
    public static String getChannel(Context context) {
        // The default is "s" + 10234, then the version name with its dots removed, then six nines,
        // so versionName "3.2.1" gives "s10234321999999". It is rebuilt on every call, even when
        // the cached channel is returned, and a null versionName makes replaceAll throw
        // NullPointerException.
        String defaultChannel = "s" + 10234
                + AppInfo.versionName.replaceAll("[.]", "")
                + "999999";
        // Derivation runs only while the static channel is null or empty. Once it is set, later
        // calls skip straight to the store write and return the cached value unchanged.
        if(TextUtils.isEmpty(channel)){
            String encodedChannel = Utils.getEncodedChannel(context);
            String decoded = null;
            if(!TextUtils.isEmpty(encodedChannel)){
                // Decoding uses Base64.DEFAULT, and malformed input makes Base64.decode throw
                // IllegalArgumentException out of getChannel. The bytes become a String in the
                // platform default charset.
                decoded = new String(Base64.decode(encodedChannel, Base64.DEFAULT));
                // The if/else below replaces this assignment, picking either decoded or the
                // default.
                channel = decoded;
                // Both puts use the same key, and the put after the if/else writes it once more.
                // After the call the key therefore holds the channel finally chosen, not the
                // encoded or raw decoded text.
                KeyValueStore.put("channel", encodedChannel);
                KeyValueStore.put("channel", decoded);
            }
            // 解码后的渠道号去掉末6位后须与默认渠道号一致，否则使用默认渠道号
            if(!TextUtils.isEmpty(decoded) && !TextUtils.isEmpty(defaultChannel) && decoded.length() > 6 && defaultChannel.length() > 6
                && decoded.subSequence(0, decoded.length()-6).toString().equals(defaultChannel.subSequence(0, defaultChannel.length()-6).toString())){
                // With a default of "s10234321999999" the stem is "s10234321". A decoded
                // "s10234321000123" is kept with its own last six characters, while
                // "s10234320000123" falls back to the default. The defaultChannel checks always
                // pass, since the default is at least 12 characters long.
                channel = decoded;
            }else{
                // This branch is also taken when no encoded channel was found, so decoded stays
                // null, or when the decoded string has six or fewer characters.
                channel = defaultChannel;
            }
        }
        // This runs on every call, including cached ones, so the store always ends up holding the
        // returned channel under "channel".
        KeyValueStore.put("channel", channel);
        return channel;
    }

    /**
     * It stays null until getChannel first assigns it. Because it is public and not final, a
     * non-empty value set from elsewhere is returned by getChannel as is, without the stem check.
     */
    public static String channel;
    /**
     * Paths are relative, with no leading slash and no host.
     */
    public static String nearbyPath = "serv_getnearby.php";
    public static String createGamePath = "serv_g_creategame.php";
    public static String getGamesPath = "serv_g_getgames.php"; //获取游戏列表
    public static String startGamePath = "serv_g_startgame.php"; //开始游戏
    public static String stopGamePath = "serv_g_stopgame.php"; //停止游戏
    public static String getMyGamesPath = "serv_g_getmygames.php";
    public static String closeGamePath = "serv_g_closegame.php"; //关闭游戏
    public static String searchUserPath = "serv_searchuser.php"; //搜索用户
    public static String bindMobilePath = "serv_bindmobile.php"; //绑定手机号
    public static String getCodePath = "serv_getcode.php"; //获取验证码
    public static String getNotifPath = "serv_getnotif.php"; //消息通知
    /**
     * v2/ paths name slash-separated resources instead of a .php script.
     */
    public static String rankInfoPath = "v2/homepage/ranks/rankInfo";
    public static String getMsgBoxPath = "serv_getmsgbox.php"; //私信列表
    public static String getInteractUsersPath = "serv_getinteractusers.php";
    public static String getNotifRankPath = "serv_getnotifrank.php";
    public static String getRankDetailPath = "serv_getrankdetail.php";
    public static String getNotifSysPath = "serv_getnotifsys.php"; // 系统消息
    public static String verifyAccountPath = "serv_verifyaccount.php";
    public static String checkCodePath = "serv_check_code.php";
    public static String loginWeiboPath = "serv_loginweibo.php"; //第三方登陆
    public static String loginQqPath = "serv_loginqq.php";
    public static String loginWeixinPath = "serv_loginweixin.php";
    public static String loginDypnsPath = "serv_logindypns.php";
    public static String loginCmpPath = "serv_logincmp.php";
    public static String loginRenrenPath = "serv_loginrenren.php";
    public static String getActUserInfoPath = "serv_getactuserinfo.php";
    public static String ppcallUserSetupPath = "serv_ppcall_usersetup.php";
    public static String ppcallUserListPath = "serv_ppcall_userlist.php";
    public static String dealSysMessagePath = "serv_deal_sysmessage.php";
    public static String getGiftPackagesPath = "serv_get_giftpackages.php";
    public static String getAndroidRechargeListPath = "serv_getandroid_rechargelist.php";
    public static String productNewAppPath = "v2/pay/product/newApp";
    public static String smsPayRequestPath = "serv_smspay_request.php";
    public static String smsPayProductsPath = "serv_smspay_products.php";
    public static String updateWardSwitchPath = "serv_update_wardswitch.php";
    public static String androidRechargePath = "serv_android_recharge.php";
    public static String getAndroidRechargeResultPath = "serv_get_androidrecharge_result.php";
    public static String getVipDetailPath = "serv_getvipdetail.php"; // 获取VIP相关信息
    public static String vipExchangeGoldPath = "serv_vip_exchange_gold.php";
    public static String buyVipPath = "serv_buy_vip.php"; // 购买VIP
    public static String getAchievementProfilePath = "serv_get_achievement_profile.php"; // 获取勋章墙信息
    public static String getPropsPath = "serv_getprops.php"; // 获取道具列表
    public static String applyPropPath = "serv_applyprop.php";
    public static String buyPropPath = "serv_buyprop.php"; // 购买道具
    public static String getPropDetailPath = "serv_getprop_detail.php"; // 获取道具详情
    public static String completeTaskPath = "serv_completetask.php"; // 完成任务
    public static String getLetterUsersPath = "serv_getletterusers.php"; // 获取私信列表
    public static String uploadMediaPath = "serv_uploadmedia.php";
    public static String getFamilyPostersPath = "serv_getfamilyposters.php"; // 获取家族列表
    public static String joinFamilyPath = "serv_joinfamily.php"; // 家族加入以及申请
    public static String editFamilyPath = "serv_editfamily.php"; // 创建或修改家族
    public static String getFamilyInfoPath = "serv_getfamilyinfo.php"; // 获取家族信息
    public static String getActCommentsPath = "serv_getactcomment.php"; // 获取活动评论
    public static String commentActPath = "serv_commentact.php"; // 活动评论
    public static String getActivitiesPath = "serv_getactivities.php"; // 获取活动列表
    public static String yroomsPostersPath = "v2/yrooms/posters"; // 房间列表
    public static String yroomsTagsPath = "v2/yrooms/tags"; // 房间标签列表
    public static String yroomsThemeRoomsPath = "v2/yrooms/theme/rooms"; // 主题下更多房间
    public static String getActDetailPath = "serv_getactdetail.php"; // 获取活动详情或者活动详情轮播
    public static String applyActPath = "serv_applyact.php";
    public static String bindWeiboPath = "serv_bindweibo.php"; // 绑定微博
    public static String getUserGiftsByRankPath = "serv_getusergiftsbyrank.php"; // 获取用户送出礼物排行
    public static String getActVotersPath = "serv_getactvoters.php"; // 获取活动票池
    public static String updateActIntroPath = "serv_updateactintro.php";
    public static String getShowoffHisPath = "serv_getshowoffhis.php"; // 获取Show秀阅读历史
    public static String sysSetupPath = "serv_syssetup.php"; // 系统设置
    public static String versionInfoPath = "v2/homepage/versionInfo"; // 版本更新
    public static String activatePath = "serv_activate.php"; // 激活用户
    public static String getAlbumCommentPath = "serv_getalbumcomment.php"; // 获取相册评论
    public static String commentAlbumPath = "serv_commentalbum.php"; // 相册评论
    public static String commentHallPath = "serv_commenthall.php"; // 大厅活动评论
    public static String getHallActCommentPath = "serv_gethallactcomment.php"; // 大厅活动评论
    public static String manageBlacklistPath = "serv_manageblacklist.php"; // 黑名单接口
    public static String getBlacklistPath = "serv_getblacklist.php"; // 读取黑名单
    public static String userAttentionPath = "serv_user_attention.php";
    public static String userCommentListsPath = "serv_user_comment_lists.php"; // 用户评论列表
    public static String deleteUserCommentPath = "serv_delete_usercomment.php"; // 删除返回留言
    public static String ppcallPath = "serv_ppcall.php"; // 呼叫密友
    public static String checkPpcallPath = "serv_check_ppcall.php"; // 判断密友呼叫开关是否打开
    public static String ppcallUserDetailPath = "serv_ppcall_userdetail.php"; // 密友呼叫用户资料
    /**
     * The %s placeholder takes the argument's string form, so String.format(yroomsFansRankPath,
     * id) accepts any type.
     */
    public static String yroomsFansRankPath = "v2/yrooms/%s/fansrank"; // 获取粉丝排行
    public static String mallVipBuyPath = "v2/mall/vip/buy"; // 购买vip
    public static String mallCouponBuyPath = "v2/mall/coupon/buy"; // 购买优惠券
    public static String mallCarBuyPath = "v2/mall/car/buy"; // 购买座驾
    public static String mallCouponCarPath = "v2/mall/coupon/car"; // 购买座驾优惠券
    /**
     * A %d placeholder needs an integral argument such as int, long or Integer. Formatting it with
     * a String throws IllegalFormatConversionException.
     */
    public static String uploadAvatarPath = "v2/image/uploadAvatar/%d"; // 上传头像
    public static String uploadPhotoV2Path = "v2/image/uploadPhoto/%d"; // 上传照片
    /**
     * String.format(loudspeakerPath, 42) gives "v2/yrooms/42/loudspeaker".
     */
    public static String loudspeakerPath = "v2/yrooms/%d/loudspeaker"; // 大喇叭
    public static String flyscreenPath = "v2/yrooms/%d/flyscreen"; // 弹幕
    public static String stampPath = "v2/yrooms/%d/stamp";
    public static String kickPath = "v2/yrooms/%d/kick"; // 踢人
    public static String silentPath = "v2/yrooms/%d/silent"; // 禁言
    public static String deleteSmsVerifySendPath = "v2/users/delete/smsVerify/send";
    /**
     * The %s fills a middle segment, so "abc" gives "v2/users/delete/abc/userWealth".
     */
    public static String deleteUserWealthPath = "v2/users/delete/%s/userWealth"; // 销号粉钻
    public static String deleteUserPath = "v2/users/delete/%s/delete"; // 销号
    public static String rankDefPath = "v2/homepage/ranks/rankDef"; // 获取排行榜配置
    /**
     * This path carries its own query string, so a uid of 7 gives
     * "v2/users/clothes/current?uid=7". Any further parameters must be joined with & rather than
     * ?.
     */
    public static String currentClothesPath = "v2/users/clothes/current?uid=%d"; // 当前资料页服饰
    public static String hiddenRankPath = "v2/yrooms/%s/hiddenrank"; // 隐形排行
    public static String whisperPath = "v2/yrooms/%d/whisper"; // 悄悄话
    public static String payOrderPath = "v2/pay/order"; // 支付
    public static String salesBuyPath = "v2/yrooms/sales/buy"; // 购买宝箱
    /**
     * This path also has a query string, and its %s takes the version value as text.
     */
    public static String offlineShowRecommendPath = "v2/homepage/offlineShowRecommend?version=%s"; // 离线房间推荐
    public static String topicDiscoversPath = "v2/homepage/topicDiscovers"; // 话题发现列表
    public static String uploadMsgPicPath = "v2/image/uploadMsgPic/%d";
    public static String uploadMsgVideoPath = "v2/image/uploadMsgVideo"; // 上传视频和视频封面
    public static String saveUserInfoPath = "v2/users/extendibleFunction/SAVE_USER_INFO"; // 保存用户设置
    public static String attackPath = "v2/yrooms/%d/attack"; // 守护宠物攻击


    public static String getFamilyMembersPath = "serv_getfamilymembers.php"; // 获取家族成员信息
    public static String manageFamilyMembersPath = "serv_managefamilymembers.php"; // 修改家族成员身份
    public static String reportUploadMediaStatusPath = "serv_report_uploadmedia_status.php";
    public static String getFamilyBoardPath = "serv_getfamilyboard.php";
    public static String searchFamilyPath = "serv_searchfamily.php"; // 搜索家族
    public static String checkMyFamilyPath = "serv_checkmyfamily.php";
    public static String getFamilyApplyInfoPath = "serv_getfamilyapplyinfo.php";
    public static String deleteFamilyApplyInfoPath = "serv_deletefamilyapplyinfo.php";
    /**
     * This is the same script string as getActCommentsPath, so both fields name one endpoint.
     */
    public static String getActCommentFeedPath = "serv_getactcomment.php"; // 新鲜事留言
    /**
     * This is the same script string as commentActPath.
     */
    public static String commentActFeedPath = "serv_commentact.php"; // 新鲜事留言
    public static String getHotPath = "serv_gethot.php";
    public static String upload4chatPath = "serv_upload4chat.php"; // 上传
    public static String dpUpdateRelationPath = "serv_dp_update_relation.php";
    public static String recommendGamePath = "serv_recommend_game.php";
    public static String getHallTaskExtPath = "serv_gethalltaskext.php"; // 获取任务列表
    /**
     * Holds the ten decimal digits, with 0 placed last rather than first.
     */
    public static String digitCharset = "1234567890";
    /**
     * It has no initializer, so it starts at 0.
     */
    public static int statusFlag;
    public static String statusCodeKey = "statuscode";
    public static String messageKey = "message";
    /**
     * These are negative codes held as non-final ints, so any assignment changes the value for
     * every reader.
     */
    public static int errorCodeGeneric = -100;
    public static int errorCodeExpired = -10001;
    public static int errorCodeRetry = -1122;
    /**
     * It has no initializer, so it starts at 0, the same value statusFlag starts with.
     */
    public static int resultOk;
    public static String prettyNoPath = "v2/prettyno"; // 靓号
    public static String prettyNoBuyPath = "v2/mall/prettyno/buy"; // 购买靓号
    /**
     * %d takes an integral value, so 5 gives "v2/users/5/mallprops".
     */
    public static String userMallPropsPath = "v2/users/%d/mallprops";

    public static String loginPath = "serv_login.php"; // 登陆
    /**
     * String.format(yroomPath, 123) gives "v2/yrooms/123", the prefix that the other %d room paths
     * extend.
     */
    public static String yroomPath = "v2/yrooms/%d"; // 房间详情
    public static String editPasswordPath = "serv_edit_password.php";
    public static String regVisitorPath = "serv_reg_visitor.php";
    public static String regPath = "serv_reg.php";
    public static String logoutPath = "serv_logout.php"; // 登出
    public static String updateProfilePath = "serv_updateprofile.php"; // 更新个人信息
    public static String deviceTokenPath = "serv_devicetoken.php";

    public static String getProfilePath = "serv_getprofile.php"; // 获取个人信息
    public static String getAlbumPath = "serv_getalbum.php"; // 获取相册
    public static String uploadPhotoPath = "serv_uploadphoto.php"; // 上传照片
    public static String getSysGiftsPath = "serv_getsysgifts.php"; // 获取系统礼物
    public static String giveGiftsPath = "serv_givegifts.php"; // 发送礼物
    public static String replyToUserPath = "serv_replytouser.php"; // 回复消息
    public static String encounterPath = "serv_encounter.php"; // 获取首页邂逅人员
    public static String getUserGiftsPath = "serv_getusergifts.php"; // 获取收到的礼物列表
    public static String getUserLeftGiftsPath = "serv_getuserleftgifts.php";
    public static String getFriendsPath = "serv_getfriends.php"; // 娱乐圈好友
    public static String getInteractPath = "serv_getinteract.php";
    public static String getTimelinePath = "serv_gettimeline.php";
    public static String interactPath = "serv_interact.php";
    public static String updateFriendshipPath = "serv_updatefriendship.php";
    public static String getSysProductsPath = "serv_getsysproducts.php";
    public static String orderPath = "serv_order.php";
    public static String getBoardPath = "serv_getboard.php";

}
