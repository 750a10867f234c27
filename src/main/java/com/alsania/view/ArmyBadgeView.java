/*
 * Builds, entirely in code, a small rounded plate holding a 14dp badge image and two 10sp white
 * labels. The view starts hidden. setBadge shows it only for a non-empty name, fills the name and
 * level labels, and shows the image only when there is a URL to load into it.
 */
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
import com.alsania.utils.DensityUtils;

/**
 * An army's badge: its badge image, name and level on a small rounded plate. Hidden for an entry
 * without an army.
 */
public class ArmyBadgeView extends LinearLayout {

    private ImageView badgeImage;
    private TextView nameText;
    private TextView levelText;

    public ArmyBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = DensityUtils.dp2px(context, 4);
        int padY = DensityUtils.dp2px(context, 1);
        setPadding(pad, padY, pad, padY);
        GradientDrawable plate = new GradientDrawable();
        plate.setColor(0xffe0533d);
        plate.setCornerRadius(DensityUtils.dp2px(context, 8));
        setBackground(plate);

        badgeImage = new ImageView(context);
        badgeImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(badgeImage, new LayoutParams(DensityUtils.dp2px(context, 14), DensityUtils.dp2px(context, 14)));
        nameText = newText(context);
        addView(nameText);
        levelText = newText(context);
        addView(levelText);
        // Hidden until setBadge gets a name, so a badge never shows with empty labels.
        setVisibility(GONE);
    }

    public void setBadge(int level, String name, String badgeUrl) {
        if (TextUtils.isEmpty(name)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        nameText.setText(name);
        // A level of 3 reads Lv.3.
        levelText.setText("Lv." + level);
        if (TextUtils.isEmpty(badgeUrl)) {
            // Only the image is hidden; the name and level stay shown.
            badgeImage.setVisibility(GONE);
        } else {
            badgeImage.setVisibility(VISIBLE);
            // The image is made visible before loading, so a badge that earlier had no URL shows
            // its image again.
            ImageLoader2.displayImage(getContext(), badgeUrl, badgeImage);
        }
    }

    /**
     * Shared style for the name and level labels, with 2dp side padding that spaces them apart.
     */
    private TextView newText(Context context) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        text.setTextColor(0xffffffff);
        text.setSingleLine(true);
        int pad = DensityUtils.dp2px(context, 2);
        text.setPadding(pad, 0, pad, 0);
        return text;
    }
}
