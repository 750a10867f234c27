/*
 * Fills a recommendation block of up to three room covers: the first is a full-width square and
 * the next two are half-width squares. All sizes are static and computed from the screen width
 * when the class loads. bindRooms is the entry point. It turns a numeric level_url into a level
 * icon URL and then calls bindRecommendItem for each filled slot. bindRecommendItem sizes the
 * slot, the avatar and the bottom background, fills icons and texts, and passes the rest to
 * bindSvgaFrames and bindRoomTags. A click on a slot logs a tracking event and then enters the
 * room; no outside callback is involved.
 */
package com.alsania.packagetype.tutu.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGAImageView;
import com.alsania.image.ImageLoader2;
import com.alsania.image.LevelIconUtils;
import com.alsania.statistics.EventAction;
import com.alsania.statistics.EventTracker;
import com.alsania.statistics.TrackEventBuilder;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.RoomNavigator;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.tutu.ui.R;

import java.util.List;

import org.apache.commons.lang.math.NumberUtils;

/**
 * 推荐房间自定义View
 */
public class RoomThemeTuTuRecommendItem extends RelativeLayout {
    /**
     * 存放布局ID
     */
    private int[] itemLayoutIds = new int[]{R.id.room_theme_rl1, R.id.room_theme_rl2, R.id.room_theme_rl3};
    /**
     * 所在上下文
     */
    private Context context;
    /**
     * 头像圆角
     */
    private int cornerRadius;
    /**
     * 单列封面左右边距
     */
    private static int roomCoverBorderMargin = (int) ShowSelfApp.getInstance().getResources().getDimension(R.dimen.room_cover_border_margin);
    /**
     * 第二、三个封面的宽度
     */
    private static final int twoColumnWidth = (Utils.getScreenWidth() - roomCoverBorderMargin * 3) / 2;
    /**
     * 第一个封面的宽度
     */
    private static final int singleColumnWidth = Utils.getScreenWidth() - roomCoverBorderMargin * 2;

    /**
     * One listener is created per bind and holds that bind's room, so a reused slot always opens
     * the room it currently shows.
     */
    private class RecommendItemClickListener implements View.OnClickListener {
        private ShowRoomInfo roomInfo;

        public RecommendItemClickListener(ShowRoomInfo roomInfo) {
            this.roomInfo = roomInfo;
        }

        @Override
        public void onClick(View v) {
            // The click event is sent before navigation, with fixed page, module, element and tab
            // values plus the room id.
            EventTracker.getInstance().track(TrackEventBuilder.newBuilder().setPage("Navigation").setModule("Tabs").setElement("RoomList").setAction(EventAction.Click).putParam("tabName", "1").putParam("roomId", roomInfo.roomid).build());
            RoomNavigator.enterRoom(context, roomInfo.roomid, roomInfo.contextMap);
        }
    }

    public RoomThemeTuTuRecommendItem(Context context, AttributeSet attrs) {
        // Constructor used when the view is inflated from XML; it passes a default style of 0 to
        // the full constructor.
        this(context, attrs, 0);
    }

    public RoomThemeTuTuRecommendItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attaching to this view makes the three slots its children, which the id lookups in
        // bindRooms and bindRecommendItem rely on.
        LayoutInflater.from(context).inflate(R.layout.tutu_room_theme_recommend_item, this, true);
        this.context = context;
        cornerRadius = DensityUtils.dp2px(4.0f);
    }

    /**
     * 填充房间内容
     *
     * @param roomLayoutId 房间布局ID
     * @param room         房间信息
     * @param width        宽度
     * @param height       高度
     * @param type         房间类型
     */
    private void bindRecommendItem(int roomLayoutId, ShowRoomInfo room, int width, int height, int type) {
        RelativeLayout roomLayout = (RelativeLayout) findViewById(roomLayoutId);
        // The slot's existing params are edited rather than replaced, so the margins and rules
        // from the layout file stay in place. The cast requires the slot's parent to be a
        // RelativeLayout.
        LayoutParams layoutParams = (RelativeLayout.LayoutParams) roomLayout.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        roomLayout.setLayoutParams(layoutParams);
        ImageView roomAvatarIv = (ImageView) roomLayout.findViewById(R.id.iv_room_list_anchor_avatar);
        // The avatar gets fresh params with the cover's size; fresh RelativeLayout params carry no
        // rules or margins.
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(width, height);
        roomAvatarIv.setLayoutParams(imageLayoutParams);
        ImageView levelIv = (ImageView) roomLayout.findViewById(R.id.iv_room_list_anchor_grade);
        TextView audienceNumberTv = (TextView) roomLayout.findViewById(R.id.iv_room_list_anchor_member_num);
        TextView nicknameTv = (TextView) roomLayout.findViewById(R.id.iv_room_list_anchor_nickname);
        ImageView bottomBgIv = (ImageView) roomLayout.findViewById(R.id.iv_bottom_bg);
        ImageView cornerMarkIv = (ImageView) roomLayout.findViewById(R.id.iv_rooms_anchor_lable);
        RelativeLayout.LayoutParams bottomBgIvParams = (RelativeLayout.LayoutParams) bottomBgIv.getLayoutParams();
        // A top margin of height minus 39 dp pins the bottom background strip to the cover's last
        // 39 dp. For example, a 1020 px cover at density 3 gives 1020 - 117 = 903 px.
        bottomBgIvParams.topMargin = height - DensityUtils.dp2px(getContext(), 39.0f);
        bottomBgIv.setLayoutParams(bottomBgIvParams);

        String cornerMarkUrl = LevelIconUtils.getCornerMarkUrl(room.cornerMarkId);//获取角标
        // Unlike the two-column row class, the corner mark here ignores the type and depends only
        // on a non-empty URL. INVISIBLE keeps its space in the layout.
        if (!TextUtils.isEmpty(cornerMarkUrl)) {
            cornerMarkIv.setVisibility(View.VISIBLE);
            ImageLoader2.loadCornerMarkImage(context, cornerMarkUrl, cornerMarkIv);
        } else {
            cornerMarkIv.setVisibility(View.INVISIBLE);
        }

        ImageLoader2.loadRoundImage(context, room.avatar, R.drawable.default_room_avatar, R.drawable.default_room_avatar, cornerRadius, roomAvatarIv);
        ImageLoader2.loadImage(context, room.level_url, levelIv);
        nicknameTv.setText(room.nickname);
        audienceNumberTv.setText(room.member_num);
        roomLayout.setOnClickListener(new RecommendItemClickListener(room));
        // The room is stored on the slot view itself, so any code holding the view can get the
        // room back with getTag.
        roomLayout.setTag(room);
        RelativeLayout dancerAndstatusRl = (RelativeLayout) roomLayout.findViewById(R.id.rl_dancer_and_status);
        TextView tvAnchorStatus = (TextView) roomLayout.findViewById(R.id.tv_anchor_status);
        // Here the type argument decides whether live status is shown: only type 1 together with
        // live_status 1 shows the badge. is_mobile then chooses between the phone and online
        // texts.
        if (type == 1) {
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
        bindSvgaFrames(roomLayout, room);
        bindRoomTags(roomLayout, room);
    }

    /**
     * The views are hidden first and then re-shown per frame type: 2 for the avatar frame, 3 for
     * the label and 5 for the tag. Unlike the PK-aware version, type 3 is always shown here.
     */
    private void bindSvgaFrames(View roomLayout, ShowRoomInfo room) {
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
                } else if (room.getFramePicList().get(i).getType() == 3) {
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

    private void bindRoomTags(RelativeLayout rootView, ShowRoomInfo room) {
        TextView tvRecommendType = (TextView) rootView.findViewById(R.id.tv_recommende_type);//显示推荐信息
        TextView tvTag = (TextView) rootView.findViewById(R.id.tv_tag);//房间标签
        TextView tvRoomFamily = (TextView) rootView.findViewById(R.id.tv_room_family);//显示公会名字 房间号 代理

        // Each recommendation flag set to 1 appends its own label plus a space; with no flags the
        // text is cleared to an empty string.
        StringBuilder recommend = new StringBuilder();
        if (room.getRecommend() == 1) {
            recommend.append("推荐 ");
        }
        if (room.getHighRecommend() == 1) {
            recommend.append("优推 ");
        }
        tvRecommendType.setText(recommend.toString());
        tvTag.setText(room.getTag());

        // Room id, guild name and agent name are joined in that order, each separated by a space,
        // and empty values are skipped.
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
     * 绑定房间数据
     *
     * @param roomItems 主题馆数据
     * @param type      类型
     */
    public void bindRooms(List<ShowRoomInfo> roomItems, int type) {
        // There are always three slots; any index at or past the list size is hidden, so an empty
        // list hides the whole block.
        for (int i = 0; i < 3; i++) {
            View roomLayout = this.findViewById(itemLayoutIds[i]);
            if (i >= roomItems.size()) {
                roomLayout.setVisibility(View.GONE);
            } else {
                roomLayout.setVisibility(View.VISIBLE);
                ShowRoomInfo room = roomItems.get(i);
                // Only a numeric level_url is converted, and the resulting URL is written back
                // into the room object. A later bind of the same object therefore sees a URL and
                // skips the conversion.
                if (NumberUtils.isNumber(room.level_url)) {
                    room.level_url = LevelIconUtils.getLevelUrl(Utils.toInt(room.level_url));
                }
                // Slot 0 is a full-width square and slots 1 and 2 are half-width squares. For
                // example, a 1080 px screen with a 30 px margin gives 1080 - 60 = 1020 px for slot
                // 0 and (1080 - 90) / 2 = 495 px for the others.
                if (i == 0) {
                    bindRecommendItem(itemLayoutIds[i], room, singleColumnWidth, singleColumnWidth, type);
                } else {
                    bindRecommendItem(itemLayoutIds[i], room, twoColumnWidth, twoColumnWidth, type);
                }
            }
        }
    }
}
