/*
 * Fills a row of up to two square room covers and makes each one clickable: a click first notifies
 * an optional callback, then enters the room. bindRooms is the public entry point. It pads the
 * row, hides slots that have no room and passes each filled slot to bindRoomItem. bindRoomItem
 * sizes the slot, loads the avatar, level icon and corner mark, sets the texts, and then calls
 * bindPkInfo, bindSvgaFrames and bindRoomTags. A type of 6 switches the row to a PK layout: the PK
 * block and a row-level PK badge appear, and the corner mark and the type-3 animated label are
 * suppressed. The cover sizes are static, so they are computed once from the screen width when the
 * class loads and every instance shares them.
 */
package com.alsania.packagetype.tutu.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGAImageView;
import com.alsania.image.ImageLoader2;
import com.alsania.image.LevelIconUtils;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.RoomNavigator;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.tutu.ui.R;

import java.util.List;

/**
 * 主题馆自定义View
 */
public class RoomThemeTuTuItemNew extends RelativeLayout {
    /**
     * 存放布局ID
     */
    private int[] itemLayoutIds = new int[]{R.id.room_theme_rl1, R.id.room_theme_rl2};
    /**
     * 所在上下文
     */
    private Context context;
    /**
     * 头像圆角
     */
    private int cornerRadius;
    /**
     * 两列的间距
     */
    private static int roomCoverSpacing = (int) ShowSelfApp.getInstance().getResources().getDimension(R.dimen.room_cover_spacing);
    /**
     * 单列封面左右边距
     */
    private static int roomCoverBorderMargin = (int) ShowSelfApp.getInstance().getResources().getDimension(R.dimen.room_cover_border_margin);
    /**
     * 单列封面的宽度
     */
    private static int roomCoverWidth = (Utils.getScreenWidth() - roomCoverBorderMargin * 2 - roomCoverSpacing) / 2;
    /**
     * 第一列和第二列的左边距
     */
    private static int[] leftMargins = new int[]{0, roomCoverSpacing};
    /**
     * 第一列的bottom margin 和第二列的bottom margin
     */
    private static int[] bottomMargins = new int[]{roomCoverSpacing, roomCoverSpacing};

    /**
     * 房间点击回调
     */
    private RoomThemeItemCallBack itemCallBack;

    /**
     * 设置回调
     */
    public void setRoomThemeItemCallBack(RoomThemeItemCallBack itemCallBack) {
        // The callback is optional. While it is null, a click still enters the room but nothing
        // else is notified.
        this.itemCallBack = itemCallBack;
    }

    /**
     * Constructor used when the view is inflated from XML; it passes a default style of 0 to the
     * full constructor.
     */
    public RoomThemeTuTuItemNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomThemeTuTuItemNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attaching to this view makes the layout's slots its children, which every findViewById
        // in the bind methods depends on.
        LayoutInflater.from(context).inflate(R.layout.tutu_room_theme_item_new, this, true);
        this.context = context;
        // Avatar corner radius: 4 dp converted to pixels once, then reused for every rounded
        // avatar load.
        this.cornerRadius = DensityUtils.dp2px(4.0f);
    }

    /**
     * 填充房间内容
     *
     * @param roomLayoutId  房间布局ID
     * @param room          房间信息
     * @param position      索引
     * @param width         宽度
     * @param height        高度
     * @param leftMargin    左边距
     * @param bottomMargin  下边距
     * @param type          房间类型
     * @param liveCheckFlag 为1时显示直播状态
     */
    private void bindRoomItem(int roomLayoutId, final ShowRoomInfo room, final int position, int width, int height, int leftMargin, int bottomMargin, final int type, final int liveCheckFlag) {
        RelativeLayout roomLayout = (RelativeLayout) this.findViewById(roomLayoutId);
        // New params replace whatever the layout file gave the slot, so width, height and margins
        // come only from the arguments. These params are meant for a LinearLayout parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(leftMargin, 0, 0, bottomMargin);
        roomLayout.setLayoutParams(params);
        final ImageView roomAvatarIv = (ImageView) roomLayout.findViewById(R.id.iv_room_list_anchor_avatar);
        ImageView levelIv = (ImageView) roomLayout.findViewById(R.id.iv_room_list_anchor_grade);
        TextView audienceNumberTv = (TextView) roomLayout.findViewById(R.id.iv_room_list_anchor_member_num);
        TextView nicknameTv = (TextView) roomLayout.findViewById(R.id.iv_room_list_anchor_nickname);
        ImageView cornerMarkIv = (ImageView) roomLayout.findViewById(R.id.iv_rooms_anchor_lable);

        RelativeLayout pkLabelRl = (RelativeLayout) roomLayout.findViewById(R.id.rl_pk_label);
        TextView pkPowerTv = (TextView) roomLayout.findViewById(R.id.tv_value_of_war);
        ImageView pkLevelIv = (ImageView) roomLayout.findViewById(R.id.iv_pk_level);
        ImageView pkLianShengTimes = (ImageView) roomLayout.findViewById(R.id.iv_pk_lian_sheng);
        ImageView pkTypeImg = (ImageView) roomLayout.findViewById(R.id.iv_chunhuang_pk_level);
        ImageView pkWinTimes = (ImageView) roomLayout.findViewById(R.id.iv_chunhuang_pk_win_times);

        // The same default drawable is passed for both image arguments, so a missing or failed
        // avatar still shows the default picture with the same rounded corners.
        ImageLoader2.loadRoundImage(context, room.avatar, R.drawable.default_room_avatar, R.drawable.default_room_avatar, cornerRadius, roomAvatarIv);
        ImageLoader2.loadImage(context, room.level_url, levelIv);
        String cornerMarkUrl = LevelIconUtils.getCornerMarkUrl(room.cornerMarkId);//获取角标
        // The corner mark shows only when the id resolves to a non-empty URL and the row is not PK
        // type 6. INVISIBLE keeps the mark's space in the layout, which GONE would not.
        if (!TextUtils.isEmpty(cornerMarkUrl) && type != 6) {
            cornerMarkIv.setVisibility(View.VISIBLE);
            ImageLoader2.loadCornerMarkImage(context, cornerMarkUrl, cornerMarkIv);
        } else {
            cornerMarkIv.setVisibility(View.INVISIBLE);
        }
        nicknameTv.setText(room.nickname);
        audienceNumberTv.setText(room.member_num);
        // A new listener is attached on every bind and captures this room, the row position and
        // the type, so a recycled slot always reports the room it last showed. The callback runs
        // before enterRoom, so it sees the click before the room opens.
        roomLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemCallBack != null) {
                    itemCallBack.onRoomItemClick(v, room, position, type);
                }
                RoomNavigator.enterRoom(context, room.roomid, room.contextMap);
            }
        });
        // Only PK type 6 shows the PK block. Every other type hides it with GONE, so reused views
        // don't keep stale PK data.
        if (type == 6) {
            pkLabelRl.setVisibility(View.VISIBLE);
            bindPkInfo(room, pkPowerTv, pkLevelIv, pkLianShengTimes, pkTypeImg, pkWinTimes);
        } else {
            pkLabelRl.setVisibility(View.GONE);
        }
        RelativeLayout dancerAndstatusRl = (RelativeLayout) roomLayout.findViewById(R.id.rl_dancer_and_status);
        TextView tvAnchorStatus = (TextView) roomLayout.findViewById(R.id.tv_anchor_status);
        // The status badge appears only when liveCheckFlag is 1 and the room's live_status is 1.
        // is_mobile == 1 then selects the phone text over the online text. Every other combination
        // hides the badge, which clears it on reused views.
        if (liveCheckFlag == 1) {
            if (room.live_status == 1) {
                dancerAndstatusRl.setVisibility(View.VISIBLE);
                if (room.is_mobile == 1) {
                    tvAnchorStatus.setText(getResources().getString(R.string.phone));
                } else {
                    tvAnchorStatus.setText(getResources().getString(R.string.on_line));
                }
            } else {
                dancerAndstatusRl.setVisibility(View.GONE);
            }
        } else {
            dancerAndstatusRl.setVisibility(View.GONE);
        }
        // Animated frames and tag texts are bound last, from the same room and type.
        bindSvgaFrames(roomLayout, room, type);
        bindRoomTags(roomLayout, room);
    }

    /**
     * All three animated views are hidden before the loop, so only frame types present in this
     * room's list become visible again. In the loop, type 2 fills the avatar frame, type 3 fills
     * the label (skipped for PK type 6) and type 5 fills the tag. If several entries share a type,
     * each one issues a load into the same view.
     */
    private void bindSvgaFrames(View roomLayout, ShowRoomInfo room, int type) {

        SVGAImageView svgaDynamicAvatar = (SVGAImageView) roomLayout.findViewById(R.id.iv_svga_avatar);
        SVGAImageView svgaFrameDynamicLabel = (SVGAImageView) roomLayout.findViewById(R.id.iv_svga_label);
        SVGAImageView svgaImageViewTag = (SVGAImageView) roomLayout.findViewById(R.id.iv_svga_tag);
        svgaDynamicAvatar.setVisibility(View.GONE);
        svgaFrameDynamicLabel.setVisibility(View.GONE);
        svgaImageViewTag.setVisibility(View.GONE);
        if (room.getFramePicList() != null && room.getFramePicList().size() > 0) {
            for (int i = 0; i < room.getFramePicList().size(); i++) {
                if (room.getFramePicList().get(i).getType() == 2) {//类型 2:动态头像 3：动态标签 5.动态 TAG
                    svgaDynamicAvatar.setVisibility(View.VISIBLE);
                    ImageLoader2.loadImage(context, room.getFramePicList().get(i).getUrl(), svgaDynamicAvatar);
                } else if (room.getFramePicList().get(i).getType() == 3 && type != 6) {
                    svgaFrameDynamicLabel.setVisibility(View.VISIBLE);
                    ImageLoader2.loadImage(context, room.getFramePicList().get(i).getUrl(), svgaFrameDynamicLabel);
                } else if (room.getFramePicList().get(i).getType() == 5) {//类型 2:动态头像 3：动态标签 5.动态 TAG
                    svgaImageViewTag.setVisibility(View.VISIBLE);
                    ImageLoader2.loadImage(context, room.getFramePicList().get(i).getUrl(), svgaImageViewTag);
                }
            }
        } else {
            svgaDynamicAvatar.setVisibility(View.GONE);
            svgaFrameDynamicLabel.setVisibility(View.GONE);
            svgaImageViewTag.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定推荐类型、标签和公会信息
     *
     * @param rootView 房间布局
     * @param room     房间信息
     */
    private void bindRoomTags(RelativeLayout rootView, ShowRoomInfo room) {
        TextView tvRecommendType = (TextView) rootView.findViewById(R.id.tv_recommende_type);//显示推荐信息
        TextView tvTag = (TextView) rootView.findViewById(R.id.tv_tag);//房间标签
        TextView tvRoomFamily = (TextView) rootView.findViewById(R.id.tv_room_family);//显示公会名字 房间号 代理


        // Each flag set to 1 appends its own label plus a space. For example, both flags set gives
        // both labels with a trailing space, and neither gives an empty string, which clears text
        // left from an earlier bind.
        StringBuilder recommend = new StringBuilder();
        if (room.getRecommend() == 1) {
            recommend.append("推荐 ");
        }
        if (room.getHighRecommend() == 1) {
            recommend.append("优推 ");
        }
        tvRecommendType.setText(recommend.toString());
        tvTag.setText(room.getTag());

        // Room id, guild name and guild agent name are joined in that order, and empty ones are
        // skipped; for example, only a guild name yields that name followed by one space.
        StringBuilder family = new StringBuilder();
        if (!TextUtils.isEmpty(room.getInterRoomid())) {
            family.append(room.getInterRoomid() + " ");
        }
        if (!TextUtils.isEmpty(room.getFamilyName())) {//公会名称
            family.append(room.getFamilyName() + " ");
        }
        if (!TextUtils.isEmpty(room.getFamilyAgentName())) {//公会代理
            family.append(room.getFamilyAgentName());
        }
        tvRoomFamily.setText(family.toString());
    }

    /**
     * 绑定pk信息
     *
     * @param room
     */
    private void bindPkInfo(ShowRoomInfo room, TextView pkPowerTv,
                            ImageView pkLevelIv, ImageView pkWinTimesIv, ImageView pkTypeImg, ImageView pkWinTimes) {
        // Power is shown as its plain decimal value. The grade and streak icons are loaded from
        // URLs built from pkGrade and winTimes.
        pkPowerTv.setText(String.valueOf(room.pkPower));
        //段位
        ImageLoader2.loadImage(getContext(), Utils.getPkGradeUrl(room.pkGrade), pkLevelIv);
        //连胜
        ImageLoader2.loadImage(getContext(), Utils.getWinTimesUrl(room.winTimes), pkWinTimesIv);

        // pkType 4 adds a grade image from pkGradeImage and, only when videoPKWinTimes is above 0,
        // a video win-count badge. Any other pkType hides both. The streak icon above comes from
        // the view bindRoomItem calls pkLianShengTimes, while pkWinTimes is the separate win-count
        // badge.
        if (room.pkType == 4) {
            pkTypeImg.setVisibility(View.VISIBLE);
            if (room.videoPKWinTimes > 0) {
                pkWinTimes.setVisibility(View.VISIBLE);
                ImageLoader2.loadImage(context, LevelIconUtils.getVideoPkWinTimesUrl(room.videoPKWinTimes), pkWinTimes);
            } else {
                pkWinTimes.setVisibility(View.GONE);
            }
            ImageLoader2.loadImage(context, room.pkGradeImage, pkTypeImg);
        } else {
            pkTypeImg.setVisibility(View.GONE);
            pkWinTimes.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定房间数据
     *
     * @param roomInfos     主题馆数据
     * @param position      素引
     * @param type          房间类型
     * @param liveCheckFlag 为1时显示直播状态
     */
    public void bindRooms(List<ShowRoomInfo> roomInfos, int position, int type, int liveCheckFlag, boolean isLastRow, boolean isGift) {
        View roomThemeRl = findViewById(R.id.rl_room_theme_item_root);
        // Padding is reapplied on every bind, using the same static border margin that went into
        // the cover width.
        roomThemeRl.setPadding(roomCoverBorderMargin, 0, roomCoverBorderMargin, 0);
        // There are always exactly two slots; any slot at or past the list size is hidden, so an
        // empty list hides both.
        for (int i = 0; i < 2; i++) {
            View roomLayout = this.findViewById(itemLayoutIds[i]);
            if (i >= roomInfos.size()) {
                roomLayout.setVisibility(View.GONE);
            } else {
                roomLayout.setVisibility(View.VISIBLE);
                ShowRoomInfo room = roomInfos.get(i);
                // Covers are square, and both slots receive the row's position rather than their
                // own index. For example, a 1080 px screen with a 30 px border and 20 px spacing
                // gives (1080 - 60 - 20) / 2 = 500 px. The second slot's left margin is the
                // spacing, and the last row drops the bottom margin to 0.
                bindRoomItem(itemLayoutIds[i], room, position, roomCoverWidth, roomCoverWidth, leftMargins[i], isLastRow ? 0 : bottomMargins[i], type, liveCheckFlag);
            }
        }
        ImageView ivPkLable = (ImageView) findViewById(R.id.iv_pk_ordinary);
        // The row badge starts from the gold PK drawable, which stays in place when isGift is
        // false. In that case the badge size is not touched and keeps whatever the layout or an
        // earlier bind set.
        if (type == 6) {
            ivPkLable.setVisibility(View.VISIBLE);
            int drawableIconId = R.drawable.hall_anchor_gold_pk;
            if (isGift) {
                // This branch reads entries 0 and 1, so it expects at least two rooms. When both
                // are pkType 4, the badge becomes 108x36 dp with the dedicated drawable.
                if (roomInfos.get(0).pkType == 4 && roomInfos.get(1).pkType == 4) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivPkLable.getLayoutParams();
                    params.width = DensityUtils.dp2px(108);
                    params.height = DensityUtils.dp2px(36);
                    ivPkLable.setLayoutParams(params);
                    drawableIconId = R.drawable.iv_pk_chun_huang_lable;
                } else {
                    // Otherwise the badge becomes 127x70 dp, and the gold drawable survives only
                    // if both rooms have extraValue 1. A count of 0 or 1 switches to the ordinary
                    // PK drawable.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivPkLable.getLayoutParams();
                    params.width = DensityUtils.dp2px(127);
                    params.height = DensityUtils.dp2px(70);
                    ivPkLable.setLayoutParams(params);
                    int giftCount = 0;
                    for (ShowRoomInfo infos : roomInfos) {
                        if (infos.extraValue == 1) {
                            giftCount += 1;
                        }
                    }
                    if (giftCount != 2) {
                        drawableIconId = R.drawable.hall_anchor_pk;
                    }
                }
            }
            ivPkLable.setImageResource(drawableIconId);
        } else {
            ivPkLable.setVisibility(View.GONE);
        }
    }

    /**
     * 房间点击回调
     */
    public interface RoomThemeItemCallBack {
        /**
         * 房间点击
         *
         * @param clickView 点击的view
         * @param room      房间信息
         * @param position  房间素引
         * @param type      房间类型
         */
        void onRoomItemClick(View clickView, ShowRoomInfo room, int position, int type);
    }
}
