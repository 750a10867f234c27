/*
 * Backs a ListView of army or weekly-star rankings. Position 0 is a podium header that shows
 * entries 0 to 2, and each later position p shows entry p + 2. rankType decides whether places
 * show army icon and name and open TeamPersonActivity, or show the anchor avatar and nickname and
 * enter the room through RoomNavigator. It also decides what reportArmyClick sends. Every click
 * handler reports before it navigates. updateData swaps the list and the rank type together and
 * then asks the list to redraw.
 */
package com.alsania.packagetype.tutu.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.show.bean.ArmyListBean;
import com.alsania.statistics.EventAction;
import com.alsania.statistics.EventTracker;
import com.alsania.statistics.TrackEventBuilder;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.ui.show.RoomNavigator;
import com.alsania.view.ArmyBadgeView;
import com.tutu.ui.R;

import java.util.ArrayList;

public class ArmyListAdapter extends BaseAdapter {

    /**
     * Used to inflate layouts, read strings and start every activity opened from a tap; the
     * intents add no task flags.
     */
    private Context mContext;

    /**
     * Kept by reference and not copied, so changes the caller makes show up on the next redraw. It
     * must be non-null whenever the ListView queries the adapter, because getCount and getView
     * call size() on it without a check.
     */
    private ArrayList<ArmyListBean> armyLists = null;
    /**
     * 0 daily, 1 total, 2 this week, 3 last week. Values 2 and 3 switch every place to anchor data
     * and room entry. Any other value draws army data and reports empty type, element and
     * parameter name.
     */
    private int rankType;

    public ArmyListAdapter(Context mContext, ArrayList<ArmyListBean> armyLists,
                           int rankType) {
        this.mContext = mContext;
        this.armyLists = armyLists;
        this.rankType = rankType;
    }

    /**
     * 军团点击事件上报
     */
    private void reportArmyClick(int id) {
        // The three strings stay empty when rankType is outside 0 to 3. For 0 and 1 the id goes
        // out under "army" with element "Army". For 2 and 3 it goes under "roomId" with element
        // "Room", which is why callers pass a room id for the weekly ranks and an army id
        // otherwise. Example: rankType 2 and id 88 send roomId=88 and type=ThisWeek.
        String type = "";
        String event = "";
        String param = "";

        switch (rankType) {
            case 0://今日榜
                type = "Daily";
                event = "Army";
                param = "army";
                break;
            case 1://总榜
                type = "Total";
                event = "Army";
                param = "army";
                break;
            case 2://本周榜
                type = "ThisWeek";
                event = "Room";
                param = "roomId";
                break;
            case 3://上周榜
                type = "LastWeek";
                event = "Room";
                param = "roomId";
                break;
        }
        // Each click handler calls this before building its intent or entering a room, so the
        // event is already sent if opening the page then fails.
        EventTracker.getInstance().report(TrackEventBuilder.create().setCategory("Army").setPage("ArmyRankList")
                .setElement(event).setAction(EventAction.Click).put(param, id).put("type", type).build());
    }

    /**
     * A podium place with no entry: no name, value or badge, the default icon, and no tap.
     */
    private void clearPlace(View place, ImageView icon, TextView name, TextView contribution, ArmyBadgeView badge) {
        // Needed because the header view is recycled. Without it, a place left empty after
        // updateData would keep the listener of the entry that used to be there and open it on
        // tap.
        place.setOnClickListener(null);
        ImageLoader.displayResource(mContext, R.drawable.icon_default, icon);
        name.setText("");
        contribution.setText("");
        badge.setBadge(0, null, null);
    }

    /**
     * 更新数据
     */
    public void updateData(ArrayList<ArmyListBean> lists, int type) {
        // rankType changes together with the list, so getItemViewType can return new types and
        // ListView will not reuse rows built with the other layout.
        this.armyLists = lists;
        this.rankType = type;
        // Makes the ListView call getCount and getView again; that redraw is where the new rank
        // type takes effect for layouts, text and click targets.
        notifyDataSetChanged();
    }

    /**
     * One header row plus one row per entry after the third. Examples: 0, 1, 2 or 3 entries give
     * 1, with the missing podium places cleared. 10 entries give 8: the header plus positions 1 to
     * 7, which show entries 3 to 9.
     */
    @Override
    public int getCount() {
        // 第一行显示前三名，其余每名占一行
        return armyLists.size() < 3 ? 1 : (armyLists.size() - 2);
    }

    @Override
    public Object getItem(int position) {
        // Indexes the list directly: position p returns entry p, while getView draws entry p + 2
        // for every position after the header.
        if (armyLists != null) {
            return armyLists.get(position);
        } else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Type 0 is the header, type 1 a single army rank row and type 2 a weekly one. ListView
     * recycles a convertView only within the same type, so a row never comes back in another
     * layout.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: rankType 3 gives 0 for position 0 and 2 for positions 1 and up, while rankType
        // 0 gives 1 for those positions. The weekly and army rows use different layouts and view
        // ids, so keeping their types apart is what makes the holder fields match a recycled view.
        return (position == 0) ? 0 : (rankType == 2 || rankType == 3) ? 2 : 1;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ArmyViewHolder armyViewHolder;

        switch (type) {
            case 0:
                // Holder fields are looked up once per inflated header and stored in the tag; the
                // else branch reads them back instead of searching the view tree again.
                if (convertView == null) {
                    armyViewHolder = new ArmyViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.tutu_army_header_view, parent, false);
                    armyViewHolder.cheatsLayout = (RelativeLayout) convertView
                            .findViewById(R.id.rl_cheats);
                    armyViewHolder.leftIcon = (ImageView) convertView
                            .findViewById(R.id.imageView_army_listview_first_icon_left);
                    armyViewHolder.centerIcon = (ImageView) convertView
                            .findViewById(R.id.imageView_army_listview_first_icon_center);
                    armyViewHolder.rightIcon = (ImageView) convertView
                            .findViewById(R.id.imageView_army_listview_first_icon_right);
                    armyViewHolder.leftName = (TextView) convertView
                            .findViewById(R.id.textView_army_listview_first_name_left);
                    armyViewHolder.rightName = (TextView) convertView
                            .findViewById(R.id.textView_army_listview_first_name_right);
                    armyViewHolder.centerName = (TextView) convertView
                            .findViewById(R.id.textView_army_listview_first_name_center);
                    armyViewHolder.leftContribution = (TextView) convertView
                            .findViewById(R.id.textView_army_listview_first_left_contribution);
                    armyViewHolder.rightContribution = (TextView) convertView
                            .findViewById(R.id.textView_army_listview_first_right_contribution);
                    armyViewHolder.centerContribution = (TextView) convertView
                            .findViewById(R.id.textView_army_listview_first_center_contribution);

                    // 头部排名
                    armyViewHolder.secondRankLayout = (RelativeLayout) convertView
                            .findViewById(R.id.layout_item_army_listvie_first_second);
                    armyViewHolder.firstRankLayout = (RelativeLayout) convertView
                            .findViewById(R.id.layout_item_army_listvie_first_first);
                    armyViewHolder.thirdRankLayout = (RelativeLayout) convertView
                            .findViewById(R.id.layout_item_army_listvie_first_third);
                    armyViewHolder.leftBadge = (ArmyBadgeView) convertView
                            .findViewById(R.id.layout_army_badge_left);
                    armyViewHolder.centerBadge = (ArmyBadgeView) convertView
                            .findViewById(R.id.layout_army_badge_center);
                    armyViewHolder.rightBadge = (ArmyBadgeView) convertView
                            .findViewById(R.id.layout_army_badge_right);

                    // Freshly inflated places show the default icon until the image loads further
                    // down replace it.
                    ImageLoader.displayResource(mContext, R.drawable.icon_default,
                            armyViewHolder.leftIcon);
                    ImageLoader.displayResource(mContext, R.drawable.icon_default,
                            armyViewHolder.centerIcon);
                    ImageLoader.displayResource(mContext, R.drawable.icon_default,
                            armyViewHolder.rightIcon);
                    // 将viewholder放入convertview
                    convertView.setTag(armyViewHolder);

                } else {

                    armyViewHolder = (ArmyViewHolder) convertView.getTag();
                }

                // Set again on every bind. It opens HtmlDisplayActivity with a fixed title and
                // help-page address passed as the "title" and "url" extras.
                armyViewHolder.cheatsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(mContext, HtmlDisplayActivity.class);
                        i.putExtra("title", "军团秘籍");
                        i.putExtra("url", "https://www.livehelp.example/static/help/army_instructionsapp.html");
                        mContext.startActivity(i);
                    }
                });

                // Entry 0, the first place, goes in the center slot, and entries 1 and 2 go left
                // and right further down. The header therefore reads second, first, third from
                // left to right.
                if (armyLists.size() > 0) {
                    final ArmyListBean armyListBean = armyLists.get(0);
                    armyViewHolder.centerBadge.setBadge(armyListBean.getArmyLevel(), armyListBean.getArmyName(), armyListBean.getBadgeUrl());
                    // The bean is captured for the handler at bind time, but rankType is read when
                    // the place is tapped.
                    armyViewHolder.firstRankLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //周星主播
                            if (rankType == 2 || rankType == 3) {
                                reportArmyClick(armyListBean.getRoomId());
                                RoomNavigator.enterRoom(mContext,armyListBean.getRoomId());
                            } else {
                                reportArmyClick(armyListBean.getId());

                                Intent intent = new Intent(mContext,
                                        TeamPersonActivity.class);
                                intent.putExtra("jid", armyListBean.getId());
                                intent.putExtra("name", armyListBean.getArmyName());
                                mContext.startActivity(intent);
                            }
                        }
                    });

                    // Weekly ranks show the anchor avatar, the nickname and the army_contribute
                    // string. The other ranks show the army icon, the army name and
                    // army_contribute_head. Both format the same getConValue number.
                    if (rankType == 2 || rankType == 3) {
                        ImageLoader.displayImage(mContext,
                                armyListBean.getAnchorUrl(), 0, R.drawable.icon_default,
                                armyViewHolder.centerIcon);
                        String con = String.format(
                                mContext.getString(R.string.army_contribute), armyListBean.getConValue());
                        armyViewHolder.centerContribution.setText(con);
                        armyViewHolder.centerName
                                .setText(armyListBean.getNickName());
                    } else {
                        //头像
                        ImageLoader
                                .displayImage(ShowSelfApp.getAppContext(),
                                        armyListBean.getArmyIconUrl(), 0,
                                        R.drawable.icon_default,
                                        armyViewHolder.centerIcon);

                        // 军团名称
                        armyViewHolder.centerName.setText(armyListBean.getArmyName());
                        armyViewHolder.centerContribution
                                .setText(String.format(
                                        mContext.getString(R.string.army_contribute_head),
                                        armyListBean.getConValue()));
                    }

                } else {
                    // With an empty list the center place is cleared as well, so a recycled header
                    // shows no stale first place.
                    clearPlace(armyViewHolder.firstRankLayout, armyViewHolder.centerIcon,
                            armyViewHolder.centerName, armyViewHolder.centerContribution, armyViewHolder.centerBadge);
                }

                // secondPlace stays null below 2 entries and thirdPlace below 3, so those slots
                // are cleared.
                ArmyListBean secondPlace = null;
                if (armyLists.size() > 1) {
                    secondPlace = armyLists.get(1);
                }

                ArmyListBean thirdPlace = null;
                if (armyLists.size() > 2) {
                    thirdPlace = armyLists.get(2);
                }

                // Second place fills the left slot with the same weekly/army split as the center.
                if (secondPlace != null) {
                    armyViewHolder.leftBadge.setBadge(secondPlace.getArmyLevel(), secondPlace.getArmyName(),
                            secondPlace.getBadgeUrl());
                    // secondPlace is assigned twice above, so it is not effectively final and the
                    // anonymous listener cannot capture it. The values the listener needs are
                    // copied into final locals instead.
                    final int id = secondPlace.getId();
                    final String name = secondPlace.getArmyName();
                    final int roomId = secondPlace.getRoomId();
                    armyViewHolder.secondRankLayout
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (rankType == 2 || rankType == 3) {
                                        reportArmyClick(roomId);
                                        RoomNavigator.enterRoom(mContext,roomId);
                                    } else {
                                        reportArmyClick(id);

                                        Intent intent = new Intent(mContext,
                                                TeamPersonActivity.class);
                                        intent.putExtra("jid", id);
                                        intent.putExtra("name", name);
                                        mContext.startActivity(intent);
                                    }

                                }
                            });

                    if (rankType == 2 || rankType == 3) {
                        ImageLoader.displayImage(mContext, secondPlace.getAnchorUrl(),
                                0, R.drawable.icon_default,
                                armyViewHolder.leftIcon);
                        armyViewHolder.leftName.setText(secondPlace.getNickName());

                        armyViewHolder.leftContribution
                                .setText(String.format(mContext.getString(R.string.army_contribute),
                                        secondPlace.getConValue()));
                    } else {
                        // 头像
                        ImageLoader.displayImage(mContext,
                                secondPlace.getArmyIconUrl(), 0,
                                R.drawable.icon_default,
                                armyViewHolder.leftIcon);

                        armyViewHolder.leftName.setText(secondPlace.getArmyName());
                        armyViewHolder.leftContribution
                                .setText(String.format(
                                        mContext.getString(R.string.army_contribute_head),
                                        secondPlace.getConValue()));
                    }
                } else {
                    clearPlace(armyViewHolder.secondRankLayout, armyViewHolder.leftIcon,
                            armyViewHolder.leftName, armyViewHolder.leftContribution, armyViewHolder.leftBadge);
                }

                // Third place fills the right slot. Its id, name and room id are copied into
                // finals for the same reason as second place.
                if (thirdPlace != null) {
                    armyViewHolder.rightBadge.setBadge(thirdPlace.getArmyLevel(), thirdPlace.getArmyName(),
                            thirdPlace.getBadgeUrl());
                    final int id = thirdPlace.getId();
                    final String name = thirdPlace.getArmyName();
                    final int roomId = thirdPlace.getRoomId();
                    armyViewHolder.thirdRankLayout
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (rankType == 2 || rankType == 3) {
                                        reportArmyClick(roomId); //周星榜上报roomid
                                        RoomNavigator.enterRoom(mContext,roomId);
                                    } else {
                                        reportArmyClick(id);
                                        Intent intent = new Intent(mContext,
                                                TeamPersonActivity.class);
                                        intent.putExtra("jid", id);
                                        intent.putExtra("name", name);
                                        mContext.startActivity(intent);
                                    }

                                }
                            });

                    if (rankType == 2 || rankType == 3) {
                        //头像
                        ImageLoader
                                .displayImage(mContext,
                                        thirdPlace.getAnchorUrl(), 0,
                                        R.drawable.icon_default,
                                        armyViewHolder.rightIcon);
                        armyViewHolder.rightName.setText(thirdPlace
                                .getNickName());

                        String con = String.format(
                                mContext.getString(R.string.army_contribute), thirdPlace.getConValue());
                        armyViewHolder.rightContribution
                                .setText(con);
                    } else {
                        //头像
                        ImageLoader
                                .displayImage(mContext,
                                        thirdPlace.getArmyIconUrl(), 0,
                                        R.drawable.icon_default,
                                        armyViewHolder.rightIcon);
                        // 军团名称
                        armyViewHolder.rightName.setText(thirdPlace
                                .getArmyName());

                        String con = String.format(
                                mContext.getString(R.string.army_contribute_head), thirdPlace.getConValue());
                        armyViewHolder.rightContribution
                                .setText(con);
                    }
                } else {
                    clearPlace(armyViewHolder.thirdRankLayout, armyViewHolder.rightIcon,
                            armyViewHolder.rightName, armyViewHolder.rightContribution, armyViewHolder.rightBadge);
                }

                break;

            case 1:
            case 2:
                // Rows after the header exist only when the list holds more than 3 entries,
                // because getCount returns 1 for 3 or fewer. So this check and the one below hold
                // whenever this case runs. Example: 4 entries give a count of 2, and position 1
                // shows entry 3.
                if (convertView == null) {
                    armyViewHolder = new ArmyViewHolder();

                    if (armyLists.size() > 3) {
                        // The weekly and army row layouts use different view ids for the name,
                        // badge and contribution, so the holder is filled from whichever layout
                        // was inflated. Only that layout's sub-container is made visible.
                        if (rankType == 2 || rankType == 3) {
                            //周星
                            convertView = LayoutInflater.from(mContext).inflate(
                                    R.layout.tutu_item_army_listview2, parent, false);
                            convertView.findViewById(R.id.rl_item_army_girl).setVisibility(View.VISIBLE);
                            armyViewHolder.contributionView = (TextView) convertView
                                    .findViewById(R.id.textView_item_army_listview_contribution);
                            armyViewHolder.armyNameView = (TextView) convertView
                                    .findViewById(R.id.textView_item_army_listview_armyname);
                            armyViewHolder.armyBadge = (ArmyBadgeView) convertView.findViewById(R.id.layout_army_badge);
                        } else {
                            //其他
                            convertView = LayoutInflater.from(mContext).inflate(
                                    R.layout.tutu_item_army_listview, parent, false);
                            convertView.findViewById(R.id.rl_item_army).setVisibility(View.VISIBLE);
                            armyViewHolder.armyNameView = (TextView) convertView
                                    .findViewById(R.id.textView_item_army_listview_armyname_army);
                            armyViewHolder.armyBadge = (ArmyBadgeView) convertView.findViewById(R.id.layout_army_badge_army);
                            armyViewHolder.contributionView = (TextView) convertView
                                    .findViewById(R.id.textView_item_army_listview_contribution_army);
                        }
                        // Looked up with the same ids whichever row layout was inflated.
                        armyViewHolder.backgroundLayout = (RelativeLayout) convertView
                                .findViewById(R.id.rl_army_bg);
                        armyViewHolder.iconView = (ImageView) convertView
                                .findViewById(R.id.imageView_item_army_listview);

                        armyViewHolder.rankText = (TextView) convertView
                                .findViewById(R.id.textView_item_army_listview_left);
                        // 将viewholder放入convertview
                        convertView.setTag(armyViewHolder);
                    }

                } else {
                    // A recycled row has the same view type, so its tag holds a holder built from
                    // the same layout.
                    armyViewHolder = (ArmyViewHolder) convertView.getTag();
                }

                if (armyLists.size() > 3) {
                    // Position p maps to entry p + 2 because the header uses entries 0 to 2:
                    // position 1 is entry 3, the fourth place.
                    final ArmyListBean armyListBean = armyLists
                            .get(position + 2);
                    // The number shown is the entry's own rank value, not one derived from the
                    // position.
                    armyViewHolder.rankText.setText(armyLists.get(position + 2)
                            .getRank() + "");
                    armyViewHolder.armyBadge.setBadge(armyListBean.getArmyLevel(), armyListBean
                            .getArmyName(), armyListBean.getBadgeUrl());
                    // Weekly rows label the value with a contribution prefix and army rows with a
                    // combat-power prefix. Both append getConValue unformatted.
                    if (rankType == 2 || rankType == 3) {
                        armyViewHolder.armyNameView.setText(armyListBean.getNickName());
                        ImageLoader.displayImage(mContext, armyListBean.getAnchorUrl(),
                                0, R.drawable.icon_default,
                                armyViewHolder.iconView);
                        armyViewHolder.contributionView.setText("贡献："
                                + armyListBean.getConValue());
                    } else {
                        armyViewHolder.armyNameView.setText(armyListBean.getArmyName());
                        // 头像
                        ImageLoader.displayImage(mContext,
                                armyListBean.getArmyIconUrl(), 0,
                                R.drawable.icon_default,
                                armyViewHolder.iconView);
                        armyViewHolder.contributionView.setText("战力值："
                                + armyListBean.getConValue());
                    }

                    // 设置条目的点击事件
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The entry is looked up again at tap time, from the current armyLists
                            // field and the bound position, rather than taken from the bean
                            // captured above.
                            if (rankType == 2 || rankType == 3) {//周星
                                reportArmyClick(armyLists.get(position + 2).getRoomId());
                                RoomNavigator.enterRoom(mContext,armyLists.get(position + 2).getRoomId());
                            } else { //军团详情
                                reportArmyClick(armyLists.get(position + 2).getId());
                                Intent intent = new Intent(mContext,
                                        TeamPersonActivity.class);
                                intent.putExtra("jid", armyLists.get(position + 2)
                                        .getId());
                                intent.putExtra("name", armyLists.get(position + 2)
                                        .getArmyName());
                                mContext.startActivity(intent);
                            }
                        }
                    });

                }

                break;
        }

        return convertView;
    }

    /**
     * One holder class serves both layouts. A header fills the left, center and right fields and
     * cheatsLayout; a row fills the single-entry fields. The rest stay null, so only the fields of
     * the layout the view came from may be read.
     */
    class ArmyViewHolder {
        private RelativeLayout backgroundLayout;
        private TextView leftName, contributionView, armyNameView;
        private TextView rightName;
        private TextView centerName;
        private TextView leftContribution;
        private TextView rightContribution;
        private TextView centerContribution;
        private RelativeLayout secondRankLayout;
        private RelativeLayout firstRankLayout;
        private RelativeLayout thirdRankLayout;
        private ArmyBadgeView leftBadge;
        private ArmyBadgeView centerBadge;
        private ArmyBadgeView rightBadge;
        private ArmyBadgeView armyBadge;
        private ImageView leftIcon, iconView;
        private ImageView centerIcon;
        private ImageView rightIcon;
        private RelativeLayout cheatsLayout;
        private TextView rankText;
    }

}
