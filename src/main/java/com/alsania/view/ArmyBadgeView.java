package com.alsania.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader2;

/**
 * An army's badge: its badge image, name and level on a small rounded plate. Hidden for an entry
 * without an army.
 */
public class ArmyBadgeView extends LinearLayout {

    private ImageView badgeImage;
    private TextView nameText;
    private TextView levelText;

    public ArmyBadgeView(Context context) {
        this(context, null);
    }

    public ArmyBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(4);
        setPadding(pad, dp(1), pad, dp(1));
        GradientDrawable plate = new GradientDrawable();
        plate.setColor(0xffe0533d);
        plate.setCornerRadius(dp(8));
        setBackground(plate);

        badgeImage = new ImageView(context);
        badgeImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(badgeImage, new LayoutParams(dp(14), dp(14)));
        nameText = newText(context);
        addView(nameText);
        levelText = newText(context);
        addView(levelText);
        setVisibility(GONE);
    }

    public void setBadge(int level, String name, String badgeUrl) {
        if (TextUtils.isEmpty(name)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        nameText.setText(name);
        levelText.setText("Lv." + level);
        if (TextUtils.isEmpty(badgeUrl)) {
            badgeImage.setVisibility(GONE);
        } else {
            badgeImage.setVisibility(VISIBLE);
            ImageLoader2.displayImage(getContext(), badgeUrl, badgeImage);
        }
    }

    private TextView newText(Context context) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        text.setTextColor(0xffffffff);
        text.setSingleLine(true);
        text.setPadding(dp(2), 0, dp(2), 0);
        return text;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
