/*
 * Resizes an ImageView after loading, so its layout size is the bitmap's pixels divided by scale,
 * converted back to pixels for this device.
 */
package com.alsania.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Sizes an ImageView to the image loaded into it. The images are drawn for a scale (2 for @2x,
 * 3 for @3x), so a 90x45 px @3x icon is shown at 30x15 dp.
 */
public class ImageDisplayListener {

    private final ImageView view;
    private final int scale;
    private final Context context;

    public ImageDisplayListener(ImageView view, int scale, Context context) {
        this.view = view;
        this.scale = scale;
        this.context = context;
    }

    /** Called by the image loader after it has set bitmap on view. */
    public void onLoaded(ImageView view, Bitmap bitmap) {
        // A view reused for another image by then is left alone.
        if (view != this.view || bitmap == null || scale <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        // A 90x45 px @3x bitmap is 30x15 dp, which becomes 60x30 px at density 2.
        params.width = DensityUtils.dp2px(context, bitmap.getWidth() / (float) scale);
        params.height = DensityUtils.dp2px(context, bitmap.getHeight() / (float) scale);
        view.setLayoutParams(params);
    }
}
