/*
 * Loads images into ImageViews. show tags the view with the wanted URL and serves a bitmap from
 * the in-memory LRU cache when it can. Otherwise it downloads and decodes the image on a
 * three-thread pool and posts the result back to the main thread. The tag check on return drops
 * results for views since given another URL, as happens when a list recycles rows. set applies the
 * corner style and then calls the listener.
 */
package com.alsania.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.alsania.http.HttpRequest;
import com.alsania.utils.ImageDisplayListener;
import com.tutu.ui.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's image loader: fetches an image over HTTP on a worker thread, decodes it, keeps it in a
 * small memory cache and sets it on the ImageView on the main thread, if the view still wants that
 * URL (kept under the tag key R.id.image_url, so the view's own tag stays the caller's). ImageLoader2
 * is the static front of the same loader.
 */
public class ImageLoader {
    /** corner values: a plain image, a circle, or above 0 a corner radius in pixels */
    static final int PLAIN = 0;
    /**
     * Values are compared exactly, so any corner other than 0 and -1 goes to setCornerRadius as a
     * radius.
     */
    static final int CIRCLE = -1;

    /**
     * Made lazily under the class lock by getInstance; the context argument is not kept.
     */
    private static ImageLoader instance;
    /**
     * At most three downloads run at once; further ones wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Limit in bytes: an eighth of the heap limit, capped at 16 << 20 = 16,777,216. For example, a
     * 64 MB heap gives an 8 MB cache.
     */
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 << 20)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Counts each bitmap by its pixel bytes, matching the byte limit. For example,
                    // a 100x100 ARGB_8888 bitmap counts 40,000.
                    return value.getByteCount();
                }
            };

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Plain image with no placeholder or error resource.
     */
    public void displayImage(String url, ImageView view) {
        show(url, view, 0, 0, PLAIN, null);
    }

    /**
     * The listener's onLoaded runs after the image is set.
     */
    public void displayImage(String url, ImageView view, ImageDisplayListener listener) {
        show(url, view, 0, 0, PLAIN, listener);
    }

    /**
     * loadingRes shows while the image loads and errorRes when there is none; 0 means no resource.
     */
    public static void displayImage(Context context, String url, int loadingRes, int errorRes, ImageView view) {
        getInstance(context).show(url, view, loadingRes, errorRes, PLAIN, null);
    }

    public static void displayResource(Context context, int resId, ImageView view) {
        // Clearing the tag stops a download still running for this view from later replacing the
        // resource image.
        view.setTag(R.id.image_url, null);
        view.setImageResource(resId);
    }

    /**
     * An empty url shows errorRes (or nothing); a failed load shows errorRes or keeps the view's
     * image.
     */
    void show(final String url, final ImageView view, int loadingRes, final int errorRes,
              final int corner, final ImageDisplayListener listener) {
        if (view == null) {
            return;
        }
        // Set before any early return, so even an empty URL cancels an earlier pending load for
        // this view.
        view.setTag(R.id.image_url, url);
        if (TextUtils.isEmpty(url)) {
            if (errorRes != 0) {
                view.setImageResource(errorRes);
            } else {
                view.setImageDrawable(null);
            }
            return;
        }
        // A cache hit is applied at once on the calling thread, which has to be the main thread
        // because it touches the view.
        Bitmap cached = cache.get(url);
        if (cached != null) {
            set(view, cached, corner, listener);
            return;
        }
        // Without a loading resource, the view keeps whatever it showed, such as a recycled row's
        // old image, until the load ends.
        if (loadingRes != 0) {
            view.setImageResource(loadingRes);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try {
                    byte[] data = HttpRequest.download(url);
                    decoded = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (decoded != null) {
                    // Cached before the tag check, so an image the view no longer wants is still
                    // kept for the next request of that URL. Failed loads are never cached, so a
                    // later show tries the network again.
                    cache.put(url, decoded);
                }
                final Bitmap bitmap = decoded;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // url is non-empty here, so a view now tagged null or another URL ignores
                        // this result.
                        if (!url.equals(view.getTag(R.id.image_url))) {
                            return;
                        }
                        // A failed load with no error resource leaves the view as it was.
                        if (bitmap != null) {
                            set(view, bitmap, corner, listener);
                        } else if (errorRes != 0) {
                            view.setImageResource(errorRes);
                        }
                    }
                });
            }
        });
    }

    private static void set(ImageView view, Bitmap bitmap, int corner, ImageDisplayListener listener) {
        if (corner == PLAIN) {
            view.setImageBitmap(bitmap);
        } else {
            // The cache holds the bare bitmap, so the corner style is not part of the cache key
            // and each show wraps a fresh drawable.
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
            if (corner == CIRCLE) {
                // A circular drawable clips to a circle whose diameter is the bitmap's shorter
                // side.
                drawable.setCircular(true);
            } else {
                drawable.setCornerRadius(corner);
            }
            view.setImageDrawable(drawable);
        }
        if (listener != null) {
            // The listener gets the plain bitmap even when a rounded drawable was set.
            listener.onLoaded(view, bitmap);
        }
    }
}
