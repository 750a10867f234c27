/*
 * Static shortcuts that map each call onto ImageLoader.show, with a fixed corner style and no
 * listener, or onto displayResource for resource images. Several methods pass identical arguments,
 * so choosing among them changes nothing in how an image loads.
 */
package com.alsania.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * Static calls into ImageLoader: plain images, circular avatars and rounded images, from a URL or
 * an app resource. The int arguments after the URL are the loading and the error resource.
 */
public class ImageLoader2 {

    /**
     * The context only reaches getInstance, which does not keep it.
     */
    private static void show(Context context, String url, int loadingRes, int errorRes, int corner, ImageView view) {
        ImageLoader.getInstance(context).show(url, view, loadingRes, errorRes, corner, null);
    }

    public static void displayImage(String url, ImageView view) {
        // Takes the context from the view, so a null view throws NullPointerException here instead
        // of being skipped as show would skip it.
        show(view.getContext(), url, 0, 0, ImageLoader.PLAIN, view);
    }

    public static void displayImage(Context context, String url, ImageView view) {
        show(context, url, 0, 0, ImageLoader.PLAIN, view);
    }

    public static void displayImage(Context context, String url, int loadingRes, int errorRes, ImageView view) {
        show(context, url, loadingRes, errorRes, ImageLoader.PLAIN, view);
    }

    public static void displayImage(Context context, int resId, ImageView view) {
        ImageLoader.displayResource(context, resId, view);
    }

    public static void displayImageWithDefaults(Context context, String url, int loadingRes, int errorRes, ImageView view) {
        show(context, url, loadingRes, errorRes, ImageLoader.PLAIN, view);
    }

    public static void displayAvatar(Context context, String url, ImageView view) {
        // CIRCLE clips the bitmap to a circle; the resource overload below shows its resource with
        // no clipping.
        show(context, url, 0, 0, ImageLoader.CIRCLE, view);
    }

    public static void displayAvatar(Context context, int resId, ImageView view) {
        ImageLoader.displayResource(context, resId, view);
    }

    public static void displayAvatarWithDefaults(Context context, String url, int loadingRes, int errorRes, ImageView view) {
        show(context, url, loadingRes, errorRes, ImageLoader.CIRCLE, view);
    }

    public static void displayRoundedImage(Context context, String url, int loadingRes, int errorRes, int radius, ImageView view) {
        // radius is in pixels. A value of 0 gives a plain image and -1 a circle, because
        // ImageLoader treats those two values specially.
        show(context, url, loadingRes, errorRes, radius, view);
    }

    public static void loadRoundImage(Context context, String url, int loadingRes, int errorRes, int radius, ImageView view) {
        show(context, url, loadingRes, errorRes, radius, view);
    }

    public static void load(Context context, String url, ImageView view) {
        show(context, url, 0, 0, ImageLoader.PLAIN, view);
    }

    public static void loadImage(Context context, String url, ImageView view) {
        show(context, url, 0, 0, ImageLoader.PLAIN, view);
    }

    /**
     * Loads as a plain image, with no special handling for corner marks.
     */
    public static void loadCornerMarkImage(Context context, String url, ImageView view) {
        show(context, url, 0, 0, ImageLoader.PLAIN, view);
    }
}
