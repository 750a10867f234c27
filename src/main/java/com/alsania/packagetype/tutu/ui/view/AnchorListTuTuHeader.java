/*
 * Draws a ranking header with three top slots, each filled from one RankGroup's top item, plus an
 * expandable panel that lists up to two sub items of one chosen group. Callers hand in data
 * through setRankDataWithSubtype or setRankData. That call shows the hidden root, then in order
 * sizes and hides sections by rank type, binds images and text, attaches click listeners and
 * collapses the panel. The group list, rank type, subtype, expanded flag and selected index are
 * shared between binding, toggleSubRank and onClick. A tap either opens or collapses a group's
 * panel, or logs a tracking event and opens a user card or a room.
 */
package com.alsania.packagetype.tutu.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.domain.RankItem;
import com.alsania.domain.RankGroup;
import com.alsania.image.ImageLoader2;
import com.alsania.statistics.EventAction;
import com.alsania.statistics.EventTracker;
import com.alsania.statistics.TrackEventBuilder;
import com.alsania.ui.CardActivity;
import com.alsania.ui.show.RoomNavigator;
import com.alsania.utils.ImageDisplayListener;
import com.alsania.utils.DensityUtils;
import com.tutu.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, so every registered tap lands in onClick, which dispatches on
 * the view ID.
 */
public class AnchorListTuTuHeader extends RelativeLayout implements View.OnClickListener {
    public AnchorListTuTuHeader(Context context) {
        this(context, null);
    }

    public AnchorListTuTuHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Used by both code and XML inflation; the shorter constructors delegate here with null
     * attributes and a zero default style.
     */
    public AnchorListTuTuHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the header layout directly into this view, so the findViewById calls below
        // search the newly added children; they must come after this call or they find nothing.
        LayoutInflater.from(getContext()).inflate(R.layout.tutu_anchor_list_header, this);
        backgroundView = findViewById(R.id.v_bg1);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        pkDescriptionLayout = (RelativeLayout) findViewById(R.id.rl_pk_descriptions);
        pkDescription1 = (TextView) findViewById(R.id.tv_pk_description1);
        pkDescription2 = (TextView) findViewById(R.id.tv_pk_description2);
        pkDescription3 = (TextView) findViewById(R.id.tv_pk_description3);
        roomsLayout = (RelativeLayout) findViewById(R.id.rl_rooms);
        giftsLayout = (RelativeLayout) findViewById(R.id.rl_gifts);
        arrowsLayout = (RelativeLayout) findViewById(R.id.rl_arrows);
        rank1Layout = (RelativeLayout) findViewById(R.id.rl_rank1);
        rank2Layout = (RelativeLayout) findViewById(R.id.rl_rank2);
        rank3Layout = (RelativeLayout) findViewById(R.id.rl_rank3);
        gift1Layout = (RelativeLayout) findViewById(R.id.rl_gift1);
        gift2Layout = (RelativeLayout) findViewById(R.id.rl_gift2);
        gift3Layout = (RelativeLayout) findViewById(R.id.rl_gift3);
        subRankLayout = (LinearLayout) findViewById(R.id.ll_sub_rank);
        firstHeadImage = (ImageView) findViewById(R.id.iv_first_header);
        secondHeadImage = (ImageView) findViewById(R.id.iv_second_header);
        thirdHeadImage = (ImageView) findViewById(R.id.iv_third_header);
        firstName = (TextView) findViewById(R.id.tv_first_name);
        secondName = (TextView) findViewById(R.id.tv_second_name);
        thirdName = (TextView) findViewById(R.id.tv_third_name);
        room1Text = (TextView) findViewById(R.id.tv_room1);
        room2Text = (TextView) findViewById(R.id.tv_room2);
        room3Text = (TextView) findViewById(R.id.tv_room3);
        level1Image = (ImageView) findViewById(R.id.iv_level1);
        level2Image = (ImageView) findViewById(R.id.iv_level2);
        level3Image = (ImageView) findViewById(R.id.iv_level3);
        arrow1Layout = (RelativeLayout) findViewById(R.id.rl_arrow1);
        arrow2Layout = (RelativeLayout) findViewById(R.id.rl_arrow2);
        arrow3Layout = (RelativeLayout) findViewById(R.id.rl_arrow3);
        arrow1Image = (ImageView) findViewById(R.id.iv_arrow1);
        arrow2Image = (ImageView) findViewById(R.id.iv_arrow2);
        arrow3Image = (ImageView) findViewById(R.id.iv_arrow3);
        gift1Image = (ImageView) findViewById(R.id.iv_gift1);
        gift2Image = (ImageView) findViewById(R.id.iv_gift2);
        gift3Image = (ImageView) findViewById(R.id.iv_gift3);
        gift1Text = (TextView) findViewById(R.id.tv_gift1);
        gift2Text = (TextView) findViewById(R.id.tv_gift2);
        gift3Text = (TextView) findViewById(R.id.tv_gift3);
        subRankNo1Text = (TextView) findViewById(R.id.tv_sub_rank_no1);
        subGiftName1Text = (TextView) findViewById(R.id.tv_sub_gift_name1);
        subUserName1Text = (TextView) findViewById(R.id.tv_sub_user_name1);
        anchorRankValue1Text = (TextView) findViewById(R.id.tv_anchor_rank_value1);
        subGift1Image = (ImageView) findViewById(R.id.iv_sub_gift1);
        userHead1Image = (ImageView) findViewById(R.id.iv_user_head1);
        // The view with ID imageView1 is held as the divider between the two sub rows;
        // toggleSubRank shows it only when a group has a second sub item.
        subRankDividerImage = (ImageView) findViewById(R.id.imageView1);
        subUserRankLevel1Image = (ImageView) findViewById(R.id.iv_sub_user_rank_lev1);
        subRankNo2Text = (TextView) findViewById(R.id.tv_sub_rank_no2);
        subGiftName2Text = (TextView) findViewById(R.id.tv_sub_gift_name2);
        subUserName2Text = (TextView) findViewById(R.id.tv_sub_user_name2);
        anchorRankValue2Text = (TextView) findViewById(R.id.tv_anchor_rank_value2);
        subGift2Image = (ImageView) findViewById(R.id.iv_sub_gift2);
        userHead2Image = (ImageView) findViewById(R.id.iv_user_head2);
        subUserRankLevel2Image = (ImageView) findViewById(R.id.iv_sub_user_rank_lev2);
        subRankImg1Frame = (FrameLayout) findViewById(R.id.fl_sub_rank_img1);
        subRankImg2Frame = (FrameLayout) findViewById(R.id.fl_sub_rank_img2);
        anchorRankArrow1Image = (ImageView) findViewById(R.id.iv_anchor_rank_arrow1);
        anchorRankArrow2Image = (ImageView) findViewById(R.id.iv_anchor_rank_arrow2);
        subRank2Layout = (RelativeLayout) findViewById(R.id.rl_sub_rank2);

        // The root stays hidden until setRankData supplies data, so an empty header is never
        // shown.
        rootLayout.setVisibility(GONE);

        // Both heights are in dp, since setViewSize passes them through DensityUtils.dpToPx. The
        // root is baseHeight tall when collapsed and grows by itemHeight for each visible sub row,
        // e.g. 220 + 68 = 288 dp for one row.
        baseHeight = 220;
        itemHeight = 68;
    }

    private RelativeLayout rootLayout;
    private RelativeLayout pkDescriptionLayout;

    private TextView pkDescription1;
    private TextView pkDescription2;
    private TextView pkDescription3;
    private RelativeLayout roomsLayout;
    private RelativeLayout giftsLayout;
    private RelativeLayout arrowsLayout;
    private RelativeLayout rank1Layout;
    private RelativeLayout rank2Layout;
    private RelativeLayout rank3Layout;
    private RelativeLayout gift1Layout;
    private RelativeLayout gift2Layout;
    private RelativeLayout gift3Layout;
    private LinearLayout subRankLayout;
    private ImageView firstHeadImage;
    private ImageView secondHeadImage;
    private ImageView thirdHeadImage;
    private TextView firstName;
    private TextView secondName;
    private TextView thirdName;
    private TextView room1Text;
    private TextView room2Text;
    private TextView room3Text;
    private ImageView level1Image;
    private ImageView level2Image;
    private ImageView level3Image;
    private RelativeLayout arrow1Layout;
    private RelativeLayout arrow2Layout;
    private RelativeLayout arrow3Layout;
    private ImageView arrow1Image;
    private ImageView arrow2Image;
    private ImageView arrow3Image;
    private ImageView gift1Image;
    private ImageView gift2Image;
    private ImageView gift3Image;
    private TextView gift1Text;
    private TextView gift2Text;
    private TextView gift3Text;
    private TextView subRankNo1Text;
    private TextView subGiftName1Text;
    private TextView subUserName1Text;
    private TextView anchorRankValue1Text;
    private ImageView subGift1Image;
    private ImageView userHead1Image;
    private ImageView subRankDividerImage;
    private ImageView subUserRankLevel1Image;
    private TextView subRankNo2Text;
    private TextView subGiftName2Text;
    private TextView subUserName2Text;
    private TextView anchorRankValue2Text;
    private ImageView subGift2Image;
    private ImageView userHead2Image;
    private ImageView subUserRankLevel2Image;
    private FrameLayout subRankImg1Frame;
    private FrameLayout subRankImg2Frame;
    private ImageView anchorRankArrow1Image;
    private ImageView anchorRankArrow2Image;
    private RelativeLayout subRank2Layout;
    private View backgroundView;

    /**
     * Group i feeds header slot i + 1, and only the first three are ever read; setRankData stores
     * the caller's list by reference rather than copying it.
     */
    private List<RankGroup> rankGroups = new ArrayList<>();
    /**
     * Chooses the section layout in applyRankTypeLayout and the binding branch in bindHeaderData,
     * and is sent with click events; the values given special handling are 3, 9, 18, 30, 35 and
     * 36.
     */
    private int rankType;
    private final int baseHeight;
    private final int itemHeight;
    /**
     * Stays 0 unless setRankDataWithSubtype sets it; for rank types 35 and 36 a value of 2 hides
     * the expand arrows, and it is sent with every click event.
     */
    private int subtype;

    // Adjusts level icon sizes and which header sections are shown for the current rank type.
    private void applyRankTypeLayout() {
        // Types 3, 9 and 18 leave this chain without returning and fall through to the shared
        // steps at the end, which show the room row and reset both heights. Types 30, 35 and 36
        // set the heights themselves and return early, and any other type returns with nothing
        // changed. Level badges are 32 by 15 dp for 3, 9, 18 and 35, and 34 by 15 dp for 36 and
        // 30.
        if (rankType == 3 || rankType == 9) {
            setViewSize(level1Image, 32, 15);
            setViewSize(level2Image, 32, 15);
            setViewSize(level3Image, 32, 15);
            giftsLayout.setVisibility(GONE);
            arrowsLayout.setVisibility(GONE);
        } else if (rankType == 18) {
            setViewSize(level1Image, 32, 15);
            setViewSize(level2Image, 32, 15);
            setViewSize(level3Image, 32, 15);
            giftsLayout.setVisibility(GONE);
            arrowsLayout.setVisibility(GONE);
            // Only rank type 18 shows the PK description block, whose text comes from
            // setPKDescription.
            pkDescriptionLayout.setVisibility(VISIBLE);
        } else if (rankType == 35) {
            setViewSize(level1Image, 32, 15);
            setViewSize(level2Image, 32, 15);
            setViewSize(level3Image, 32, 15);
            // Subtype 2 hides the expand arrows; the height steps are the same in both branches.
            if (subtype == 2) {
                setViewSize(backgroundView, -1, this.baseHeight);
                setViewSize(this.rootLayout, -1, this.baseHeight);
                arrowsLayout.setVisibility(GONE);
                return;
            } else {
                setViewSize(backgroundView, -1, this.baseHeight);
                setViewSize(this.rootLayout, -1, this.baseHeight);
                arrowsLayout.setVisibility(VISIBLE);
                return;
            }
        } else if (rankType == 36) {
            // Same steps as rank type 35, except the level badges are 34 dp wide.
            setViewSize(level1Image, 34, 15);
            setViewSize(level2Image, 34, 15);
            setViewSize(level3Image, 34, 15);
            if (subtype == 2) {
                setViewSize(backgroundView, -1, this.baseHeight);
                setViewSize(this.rootLayout, -1, this.baseHeight);
                arrowsLayout.setVisibility(GONE);
                return;
            } else {
                setViewSize(backgroundView, -1, this.baseHeight);
                setViewSize(this.rootLayout, -1, this.baseHeight);
                arrowsLayout.setVisibility(VISIBLE);
                return;
            }
        } else if (rankType == 30) {
            setViewSize(level1Image, 34, 15);
            setViewSize(level2Image, 34, 15);
            setViewSize(level3Image, 34, 15);
            setViewSize(backgroundView, -1, baseHeight);
            setViewSize(rootLayout, -1, baseHeight);
            giftsLayout.setVisibility(GONE);
            arrowsLayout.setVisibility(GONE);
            return;
        } else {
            return;
        }
        // Reached only by rank types 3, 9 and 18.
        roomsLayout.setVisibility(VISIBLE);
        setViewSize(backgroundView, -1, this.baseHeight);
        setViewSize(rootLayout, -1, this.baseHeight);
    }

    /**
     * Opens the sub-rank panel for group index (0 to 2), or collapses it when that same group is
     * already open. Nothing happens when the index has no group or the group has no sub items.
     * Example: with the panel closed, tapping slot 1 opens group 0; tapping slot 2 next switches
     * straight to group 1 without collapsing; tapping slot 2 again collapses. Only the root grows
     * here, while the background view keeps its current height.
     */
    @SuppressLint("SetTextI18n")
    private void toggleSubRank(int index) {
        if (rankGroups.size() > index) {
            if (rankGroups.get(index).getSubItems().size() != 0) {
                if (!expanded || selectedIndex == -1 || selectedIndex != index) {
                    expanded = true;
                    selectedIndex = index;
                    // All three arrows are reset to point down before the chosen one is flipped
                    // up, so the arrow of a previously open group does not stay up.
                    arrow1Image.setImageResource(R.drawable.tutu_ranklist_arrow_down_white);
                    arrow2Image.setImageResource(R.drawable.tutu_ranklist_arrow_down_white);
                    arrow3Image.setImageResource(R.drawable.tutu_ranklist_arrow_down_white);
                    switch (index) {
                    case 0: {
                        arrow1Image.setImageResource(R.drawable.tutu_ranklist_arrow_up_white);
                        break;
                    }

                    case 1: {
                        arrow2Image.setImageResource(R.drawable.tutu_ranklist_arrow_up_white);
                        break;
                    }

                    case 2: {
                        arrow3Image.setImageResource(R.drawable.tutu_ranklist_arrow_up_white);
                        break;
                    }
                    }
                    subRankLayout.setVisibility(VISIBLE);

                    ArrayList<RankItem> items = rankGroups.get(index).getSubItems();

                    // This block first sets the one-row state, hiding the divider and the second
                    // row, so a second row left over from a group with two sub items disappears
                    // when switching to a group with one.
                    if (items.size() > 0) {
                        setViewSize(rootLayout, -1, baseHeight + itemHeight);
                        subRankDividerImage.setVisibility(GONE);
                        subRank2Layout.setVisibility(GONE);

                        RankItem rankItem = items.get(0);
                        // The first row always gets the silver badge background and the second row
                        // the copper one, whatever the data holds.
                        subRankNo1Text.setBackgroundResource(R.drawable.tutu_rank_child_silver);
                        ImageLoader2.displayImage(getContext(), rankItem.getGiftImageUrl(), subGift1Image);
                        ImageLoader2.displayAvatar(getContext(), rankItem.getAvatarUrl(), userHead1Image);
                        ImageLoader2.displayImage(getContext(), rankItem.getLevelImageUrl(), subUserRankLevel1Image);
                        subGiftName1Text.setText(rankItem.getGiftName());
                        subUserName1Text.setText(rankItem.getNickname());
                        anchorRankValue1Text.setText(rankItem.getCount() + "个");
                    }

                    // With two or more sub items the root becomes baseHeight + 2 × itemHeight, 220
                    // + 136 = 356 dp, and the second row is shown; sub items past the second are
                    // never displayed.
                    if (items.size() > 1) {
                        setViewSize(rootLayout, -1, baseHeight + itemHeight * 2);
                        subRankDividerImage.setVisibility(VISIBLE);
                        subRank2Layout.setVisibility(VISIBLE);


                        RankItem rankItem = items.get(1);
                        subRankNo2Text.setBackgroundResource(R.drawable.tutu_rank_child_copper);
                        ImageLoader2.displayImage(getContext(), rankItem.getGiftImageUrl(), subGift2Image);
                        ImageLoader2.displayAvatar(getContext(), rankItem.getAvatarUrl(), userHead2Image);
                        ImageLoader2.displayImage(getContext(), rankItem.getLevelImageUrl(), subUserRankLevel2Image);
                        subGiftName2Text.setText(rankItem.getGiftName());
                        subUserName2Text.setText(rankItem.getNickname());
                        anchorRankValue2Text.setText(rankItem.getCount() + "个");

                    }
                } else {
                    collapseSubRank();
                }
            }
        }
    }


    /**
     * Fills the three top slots, plus per-type extras, from the first three groups. Avatars and
     * gift images are first reset to the default drawable, so a slot with no group shows that
     * placeholder instead of an image from earlier data.
     */
    private void bindHeaderData() {
        ImageLoader2.displayAvatar(getContext(), R.drawable.rank_item_head_icon_default, firstHeadImage);
        ImageLoader2.displayAvatar(getContext(), R.drawable.rank_item_head_icon_default, secondHeadImage);
        ImageLoader2.displayAvatar(getContext(), R.drawable.rank_item_head_icon_default, thirdHeadImage);

        ImageLoader2.displayImage(getContext(), R.drawable.rank_item_head_icon_default, gift1Image);
        ImageLoader2.displayImage(getContext(), R.drawable.rank_item_head_icon_default, gift2Image);
        ImageLoader2.displayImage(getContext(), R.drawable.rank_item_head_icon_default, gift3Image);

        if (rankGroups.size() > 0) {
            ImageLoader2.displayAvatarWithDefaults(getContext(), rankGroups.get(0).getTopItem().getAvatarUrl(), R.drawable.rank_item_head_icon_default, R.drawable.rank_item_head_icon_default, firstHeadImage);
            // Rank types 18, 30 and 36 load the level badge through ImageLoader with an
            // ImageDisplayListener. All other types use ImageLoader2.
            if (rankType == 18 || rankType == 30 || rankType == 36) {
                ImageLoader.getInstance(getContext()).displayImage(rankGroups.get(0).getTopItem().getLevelImageUrl(), level1Image, new ImageDisplayListener(level1Image, 2, getContext()));
            } else ImageLoader2.displayImage(getContext(), rankGroups.get(0).getTopItem().getLevelImageUrl(), level1Image);
            firstName.setText(rankGroups.get(0).getTopItem().getNickname());
        }

        if (rankGroups.size() > 1) {
            ImageLoader2.displayAvatarWithDefaults(getContext(), rankGroups.get(1).getTopItem().getAvatarUrl(), R.drawable.rank_item_head_icon_default, R.drawable.rank_item_head_icon_default, secondHeadImage);
            if (rankType == 18 || rankType == 30 || rankType == 36) {
                ImageLoader.getInstance(getContext()).displayImage(rankGroups.get(1).getTopItem().getLevelImageUrl(), level2Image, new ImageDisplayListener(level2Image, 2, getContext()));
            } else ImageLoader2.displayImage(getContext(), rankGroups.get(1).getTopItem().getLevelImageUrl(), level2Image);
            secondName.setText(rankGroups.get(1).getTopItem().getNickname());
        }

        if (rankGroups.size() > 2) {
            ImageLoader2.displayAvatarWithDefaults(getContext(), rankGroups.get(2).getTopItem().getAvatarUrl(), R.drawable.rank_item_head_icon_default, R.drawable.rank_item_head_icon_default, thirdHeadImage);
            if (rankType == 18 || rankType == 30 || rankType == 36) {
                ImageLoader.getInstance(getContext()).displayImage(rankGroups.get(2).getTopItem().getLevelImageUrl(), level3Image, new ImageDisplayListener(level3Image, 2, getContext()));
            } else ImageLoader2.displayImage(getContext(), rankGroups.get(2).getTopItem().getLevelImageUrl(), level3Image);
            thirdName.setText(rankGroups.get(2).getTopItem().getNickname());
        }

        // The room text row means different things by type: types 3 and 9 show each top item's
        // room ID, type 18 shows its count, and types 35 and 36 leave it and fill the gift slots
        // with the gift image and count instead.
        if (rankType == 3) {
            if (rankGroups.size() > 0) {
                room1Text.setText(String.valueOf(rankGroups.get(0).getTopItem().getRoomId()));
            }

            if (rankGroups.size() > 1) {
                room2Text.setText(String.valueOf(rankGroups.get(1).getTopItem().getRoomId()));
            }

            if (rankGroups.size() > 2) {
                room3Text.setText(String.valueOf(rankGroups.get(2).getTopItem().getRoomId()));
            }
        } else if (rankType == 9) {
            if (rankGroups.size() > 0) {
                room1Text.setText(String.valueOf(rankGroups.get(0).getTopItem().getRoomId()));
            } else return;
            if (rankGroups.size() > 1) {
                room2Text.setText(String.valueOf(rankGroups.get(1).getTopItem().getRoomId()));
            }
            if (rankGroups.size() > 2) {
                room3Text.setText(String.valueOf(rankGroups.get(2).getTopItem().getRoomId()));
            }
        } else if (rankType == 18) {
            if (rankGroups.size() > 0) {
                room1Text.setText(String.valueOf(rankGroups.get(0).getTopItem().getCount()));
            }

            if (rankGroups.size() > 1) {
                room2Text.setText(String.valueOf(rankGroups.get(1).getTopItem().getCount()));
            }

            if (rankGroups.size() > 2) {
                room3Text.setText(String.valueOf(rankGroups.get(2).getTopItem().getCount()));
            }
        } else if (rankType == 30) {
            // nothing more to bind for this rank type
        } else if (rankType == 35) {
            if (rankGroups.size() > 0) {
                ImageLoader2.displayImageWithDefaults(getContext(), rankGroups.get(0).getTopItem().getGiftImageUrl(), R.drawable.rank_item_head_icon_default, R.drawable.rank_item_head_icon_default, gift1Image);
                gift1Text.setText(String.valueOf(rankGroups.get(0).getTopItem().getCount() + "个"));
            }

            if (rankGroups.size() > 1) {
                ImageLoader2.displayImageWithDefaults(getContext(), rankGroups.get(1).getTopItem().getGiftImageUrl(), R.drawable.rank_item_head_icon_default, R.drawable.rank_item_head_icon_default, gift2Image);
                gift2Text.setText(String.valueOf(rankGroups.get(1).getTopItem().getCount() + "个"));
            }

            if (rankGroups.size() > 2) {
                ImageLoader2.displayImageWithDefaults(getContext(), rankGroups.get(2).getTopItem().getGiftImageUrl(), R.drawable.rank_item_head_icon_default, R.drawable.rank_item_head_icon_default, gift3Image);
                gift3Text.setText(String.valueOf(rankGroups.get(2).getTopItem().getCount() + "个"));
            }
        } else if (rankType == 36) {
            // For type 36 the second and third slots are nested under the first check, which gives
            // the same result as separate checks, since a list with more than one group also has a
            // first one.
            if (rankGroups.size() > 0) {
                ImageLoader2.displayImageWithDefaults(getContext(), rankGroups.get(0).getTopItem().getGiftImageUrl(), R.drawable.rank_item_head_icon_default, R.drawable.rank_item_head_icon_default, gift1Image);
                gift1Text.setText(String.valueOf(rankGroups.get(0).getTopItem().getCount() + "个"));

                if (rankGroups.size() > 1) {
                    ImageLoader2.displayImageWithDefaults(getContext(), rankGroups.get(1).getTopItem().getGiftImageUrl(), R.drawable.rank_item_head_icon_default, R.drawable.rank_item_head_icon_default, gift2Image);
                    gift2Text.setText(String.valueOf(rankGroups.get(1).getTopItem().getCount() + "个"));
                }

                if (rankGroups.size() > 2) {
                    ImageLoader2.displayImageWithDefaults(getContext(), rankGroups.get(2).getTopItem().getGiftImageUrl(), R.drawable.rank_item_head_icon_default, R.drawable.rank_item_head_icon_default, gift3Image);
                    gift3Text.setText(String.valueOf(rankGroups.get(2).getTopItem().getCount() + "个"));
                }
            }
        }
    }

    /**
     * Routes every tappable area, nine in the header and four in the sub-rank panel, to onClick.
     * setRankData calls this on each update, and each call just replaces the same listener.
     */
    private void setClickListeners() {
        arrow1Layout.setOnClickListener(this);
        arrow2Layout.setOnClickListener(this);
        arrow3Layout.setOnClickListener(this);
        gift1Layout.setOnClickListener(this);
        gift2Layout.setOnClickListener(this);
        gift3Layout.setOnClickListener(this);
        rank1Layout.setOnClickListener(this);
        rank2Layout.setOnClickListener(this);
        rank3Layout.setOnClickListener(this);

        subRankImg1Frame.setOnClickListener(this);
        subRankImg2Frame.setOnClickListener(this);
        anchorRankArrow1Image.setOnClickListener(this);
        anchorRankArrow2Image.setOnClickListener(this);
    }

    /**
     * Closes the panel, points every arrow down and sets both the background and the root back to
     * baseHeight. selectedIndex keeps its last value.
     */
    private void collapseSubRank() {
        expanded = false;
        subRankLayout.setVisibility(GONE);
        arrow1Image.setImageResource(R.drawable.tutu_ranklist_arrow_down_white);
        arrow2Image.setImageResource(R.drawable.tutu_ranklist_arrow_down_white);
        arrow3Image.setImageResource(R.drawable.tutu_ranklist_arrow_down_white);
        setViewSize(backgroundView, -1, baseHeight);
        setViewSize(rootLayout, -1, baseHeight);
    }

    /**
     * Applies a size in dp to a view, where -1 leaves that dimension as it was; e.g.
     * setViewSize(rootLayout, -1, 220) keeps the width and sets the height to dpToPx(220). The
     * view's layout params must be RelativeLayout.LayoutParams, or the cast throws
     * ClassCastException. Passing the params back through setLayoutParams is what makes the new
     * size take effect.
     */
    public void setViewSize(View view, int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (width != -1) {
            params.width = DensityUtils.dpToPx(width);
        }
        if (height != -1) {
            params.height = DensityUtils.dpToPx(height);
        }
        view.setLayoutParams(params);
    }

    /**
     * Acts on an item by its type. Type 2 logs a user click and opens CardActivity with the user
     * ID under the key "id"; type 1 logs a room click and enters that room through RoomNavigator;
     * any other type does nothing. Both events carry the current rankType and subtype.
     */
    public void openRankItem(RankItem item) {
        if (item.getType() == 2) {
            EventTracker.getInstance().track(
                    TrackEventBuilder
                            .create()
                            .setCategory("Ranking")
                            .setPage("RankingList")
                            .setElement("User")
                            .setAction(EventAction.Click)
                            .addParam("rankTypeId", rankType)
                            .addParam("subtype", subtype)
                            .addParam("uid", item.getUid())
                            .build()
            );

            Intent intent = new Intent();
            intent.setClass(getContext(), CardActivity.class);
            Bundle b = new Bundle();
            b.putInt("id", item.getUid());
            intent.putExtras(b);
            getContext().startActivity(intent);
        } else if (item.getType() == 1) {

            EventTracker.getInstance().track(
                    TrackEventBuilder
                            .create()
                            .setCategory("Ranking")
                            .setPage("RankingList")
                            .setElement("Room")
                            .setAction(EventAction.Click)
                            .addParam("rankTypeId", rankType)
                            .addParam("subtype", subtype)
                            .addParam("roomId", item.getRoomId())
                            .build()
            );

            RoomNavigator.enterRoom(getContext(), item.getRoomId());
        }
    }

    /**
     * Replaces the data and rebuilds the whole header. Order matters: applyRankTypeLayout reads
     * rankType and subtype, so both must be set before it runs, and collapseSubRank runs last to
     * close any panel left open from earlier data and reset both heights. Called directly, it
     * keeps the subtype from the previous call, or 0 if there was none.
     */
    public void setRankData(List<RankGroup> datas, int rankType) {
        rankGroups = datas;
        this.rankType = rankType;

        rootLayout.setVisibility(VISIBLE);
        subRankLayout.setVisibility(GONE);

        applyRankTypeLayout();

        bindHeaderData();
        setClickListeners();

        collapseSubRank();

    }

    /**
     * True while the sub-rank panel is open; toggleSubRank uses it together with selectedIndex to
     * decide between opening and collapsing.
     */
    private boolean expanded = false;
    /**
     * Index of the group whose sub items the panel shows, -1 until the first expansion; onClick
     * reads it to pick which group a sub-row tap refers to.
     */
    private int selectedIndex = -1;

    /**
     * Sets the subtype before delegating, so applyRankTypeLayout, run inside setRankData, already
     * sees the new value.
     */
    public void setRankDataWithSubtype(List<RankGroup> rankGroups, int rankType, int sub) {
        this.rankGroups = rankGroups;
        subtype = sub;
        setRankData(this.rankGroups, rankType);
    }

    /**
     * Maps each tapped view to an action by its ID. Top slots and sub rows pick a RankItem and
     * fall through to openRankItem, while gift and arrow areas toggle the panel for their slot and
     * return. A top slot is ignored when its group does not exist.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        RankItem item;
        switch (v.getId()) {
        case R.id.rl_rank1:
            if (rankGroups.size() < 1) {
                return;
            }
            item = rankGroups.get(0).getTopItem();
            break;
        case R.id.rl_rank2:
            if (rankGroups.size() < 2) {
                return;
            }
            item = rankGroups.get(1).getTopItem();
            break;
        case R.id.rl_rank3:
            if (rankGroups.size() < 3) {
                return;
            }
            item = rankGroups.get(2).getTopItem();
            break;
        // These reads rely on toggleSubRank having set selectedIndex and filled the rows: the
        // first row only when the group has a sub item, and the second only when it has at least
        // two.
        case R.id.fl_sub_rank_img1:
        case R.id.iv_anchor_rank_arrow1:
            item = rankGroups.get(selectedIndex).getSubItems().get(0);
            break;
        case R.id.fl_sub_rank_img2:
        case R.id.iv_anchor_rank_arrow2:
            item = rankGroups.get(selectedIndex).getSubItems().get(1);

            break;
        case R.id.rl_gift1:
        case R.id.rl_arrow1:
            toggleSubRank(0);
            return;
        case R.id.rl_gift2:
        case R.id.rl_arrow2:
            toggleSubRank(1);
            return;
        case R.id.rl_gift3:
        case R.id.rl_arrow3:
            toggleSubRank(2);
            return;
        default:
            return;
        }
        openRankItem(item);
    }

    /**
     * Sets one PK description string on all three description views: indexes 1 and 2 pick their
     * own strings, and any other value, 0 included, falls back to pk_description0. Does nothing
     * when the first description view was not found.
     */
    public void setPKDescription(int descriptionIndex) {
        if (pkDescription1 == null) return;

        int titleID = R.string.pk_description0;
        switch (descriptionIndex) {
        case 1:
            titleID = R.string.pk_description1;
            break;
        case 2:
            titleID = R.string.pk_description2;
            break;
        }

        String description = getResources().getString(titleID);
        pkDescription1.setText(description);
        pkDescription2.setText(description);
        pkDescription3.setText(description);
    }
}
