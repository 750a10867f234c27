/*
 * Shows one achievement row on a user card: the icon and name, the current and next level icons
 * (the next one faded), a caption with the remaining score, and a progress bar sized against a
 * track derived from the screen width. bindData reads the level data from a JSON object and stores
 * the title, grade, remaining score and card type in fields. It then passes the scores to
 * updateProgress. Every constructor runs initViews, which inflates the layout and caches the child
 * views that bindData relies on. When clicks are enabled, onClick reuses the stored fields to open
 * a level page in HtmlDisplayActivity.
 */
package com.alsania.packagetype.tutu.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ImageDisplayListener;
import com.alsania.utils.Utils;
import com.tutu.ui.R;

import org.json.JSONObject;

/**
 * 用户成就列表子项ViewTuTu
 */
public class UserCardAchievementSubItemTuTu extends RelativeLayout implements View.OnClickListener {
    private Context context;

    private ImageView presentLevelIcon;

    private ImageView nextLevelIcon;

    private ImageView achievementIcon;

    private TextView achievementName;

    private TextView progressView;

    private TextView progressBgText;

    private TextView gapText;

    /**
     * The screen width is cached once in initViews and used only to compute the progress track
     * width.
     */
    private int screenWidth;

    /**
     * The bottom divider may be absent from the layout, which is why setLineVisibility checks it
     * for null.
     */
    private View bottomLine;
    /**
     * 成就名称
     */
    private String title;
    /**
     * 成就等级
     */
    private int grade;
    /**
     * 距离下一等级所需要的分数
     */
    private long shortScore;
    /**
     * 成就类型
     */
    private int cardType;

    public UserCardAchievementSubItemTuTu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCardAchievementSubItemTuTu(Context context) {
        super(context);
        initViews(context);
    }

    public UserCardAchievementSubItemTuTu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Finds and caches every child view once after inflating, so the bind and click methods can
     * use the fields directly.
     */
    private void initViews(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.tutu_item_user_card_achieve, this, true);
        presentLevelIcon = (ImageView) findViewById(R.id.iv_usercard_achievement_presentlevel);
        nextLevelIcon = (ImageView) findViewById(R.id.iv_usercard_achievement_nextlevel);
        progressBgText = (TextView) findViewById(R.id.tv_card_user_progress_bg);
        achievementIcon = (ImageView) findViewById(R.id.iv_usercard_achievement_icon);
        achievementName = (TextView) findViewById(R.id.tv_usercard_achievement_name);
        // 进度条
        progressView = (TextView) findViewById(R.id.tv_card_user_progress);
        gapText = (TextView) findViewById(R.id.tv_card_user_gap);
        bottomLine = findViewById(R.id.line_bottom);
        screenWidth = Utils.getScreenWidth();

    }

    /**
     * setAlpha needs API level 11, so the lint check for newer APIs is suppressed on this method.
     */
    @SuppressLint("NewApi")
    private void fadeView(ImageView view) {
        view.setAlpha(0.5f);
    }

    /**
     * Missing JSON keys come back as an empty string or zero. A zero short_score then makes
     * updateProgress return without changing anything.
     */
    public void bindData(String title, int imageId, JSONObject grandeInfo, int cardType, boolean canClick) {
        this.cardType = cardType;
        this.title = title;
        String presentLevelUrl = grandeInfo.optString("image");
        String nextLevelImage = grandeInfo.optString("next_image");
        long score = grandeInfo.optLong("score");
        long score_up = grandeInfo.optLong("score_up");
        long short_score = grandeInfo.optLong("short_score");
        this.grade = grandeInfo.optInt("grade");
        this.shortScore = short_score;
        achievementIcon.setImageResource(imageId);
        achievementName.setText(title);
        ImageLoader loader = ImageLoader.getInstance(context);
        // Only card type 2 loads the level icons through a display listener; every other type uses
        // the plain load.
        if (cardType == 2) {
            loader.displayImage(presentLevelUrl, presentLevelIcon, new ImageDisplayListener(presentLevelIcon, 3, context));
            loader.displayImage(nextLevelImage, nextLevelIcon, new ImageDisplayListener(nextLevelIcon, 3, context));
        } else {
            loader.displayImage(presentLevelUrl, presentLevelIcon);
            loader.displayImage(nextLevelImage, nextLevelIcon);
        }
        fadeView(nextLevelIcon);

        updateProgress(score, score_up, short_score, cardType);

        // Only a true canClick makes this view its own click listener; a false value leaves the
        // current listener as it is.
        if (canClick) {
            setOnClickListener(this);
        }

    }

    private void updateProgress(long score, long score_up, long short_score, int cardType) {
        // With no remaining score, the caption, track width and bar keep whatever the layout or an
        // earlier bind set.
        if (short_score <= 0) {
            return;
        }
        String typeName = null;
        // Card types 3 and 4 share one unit string, and types 1 and 2 each have their own.
        switch (cardType) {
            case 1:
                typeName = context.getString(R.string.lezuan);
                break;
            case 2:
                typeName = context.getString(R.string.lebi);
                break;
            case 3:
            case 4:
                typeName = context.getString(R.string.flower);
                break;
        }
        // The caption is a fixed prefix, then the remaining score, then the unit.
        gapText.setText("\u8fd8\u5dee" + short_score + typeName);

        // 设置进度背景宽度
        int trackWidth = screenWidth - context.getResources().getDimensionPixelSize(R.dimen.level_icon_max_width) * 2 - DensityUtils.dp2px(170);
        LayoutParams bgViewParams = (LayoutParams) progressBgText.getLayoutParams();
        bgViewParams.width = trackWidth;
        progressBgText.setLayoutParams(bgViewParams);

        // Here presentScore = score_up - score and earnedScore = presentScore - short_score, and
        // the ratio is clamped to 0..1. For example, score 1000, score_up 3000 and short_score 500
        // give 2000 and 1500, a ratio of 0.75, and a 202 px bar on a 270 px track. An earned score
        // of zero or less hides the bar.
        long presentScore = score_up - score;
        long earnedScore = presentScore - short_score;
        if (earnedScore <= 0) {
            progressView.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.VISIBLE);
            double ratio = Math.max(0, Math.min(1, earnedScore * 1.0 / presentScore));
            progressView.setWidth((int) (trackWidth * ratio));
        }
    }

    @Override
    public void onClick(View v) {
        String html5Url = null;
        int urlGrade = grade;
        switch (cardType) {
            case 1:
                html5Url = "starLevel.html";
                break;
            case 2:
                urlGrade = grade - 1;
                html5Url = "moneyLevel.html";
                break;
            case 3:
                html5Url = "flo_roomLevel.html";
                break;
            case 4:
                html5Url = "flowerLevel.html";
                break;
        }
        String url = "https://www.live-app.example/sresource/html/level/" + html5Url + "?grade=" + urlGrade + "&count="
                + shortScore;
        Intent intent = new Intent();
        intent.setClass(this.context, HtmlDisplayActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("currentType", 2);
        // NEW_TASK lets the activity start even when the stored context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);

    }

    /**
     * Forwards the visibility to the bottom divider when it exists, and does nothing otherwise.
     */
    public void setLineVisibility(int visible) {
        if (bottomLine != null)
            bottomLine.setVisibility(visible);
    }
}
