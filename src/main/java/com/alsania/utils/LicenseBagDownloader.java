/*
 * Each start call runs one download on a new thread. download writes the response into a ".part"
 * file beside the target, posts progress after each read, and renames the file over the target
 * only when the whole body has arrived. Whatever the outcome, run then posts onDownloaded with the
 * target path, so the listener has to check the file itself. Every listener call goes through
 * mainHandler and so runs on the main looper, never on the worker thread.
 */
package com.alsania.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alsania.config.ConfigHelper;
import com.alsania.ui.ShowSelfApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the licence bag from url (a path is taken relative to the API base URL) into the
 * app's files folder as fileName, on a worker thread. The listener hears, on the main thread, the
 * progress and then the file's path; on failure the path is that of the file that did not come
 * (it then does not exist, unless an earlier download left it).
 */
public class LicenseBagDownloader {

    private static final String TAG = "LicenseBagDownloader";
    private static final int TIMEOUT_MS = 15000;

    public interface Listener {
        void onProgress(int downloaded, int total);

        void onDownloaded(String downloadedFilePath);
    }

    private final String url;
    private final String fileName;
    private final Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LicenseBagDownloader(String url, String fileName, Listener listener) {
        this.url = url;
        this.fileName = fileName;
        this.listener = listener;
    }

    public void start() {
        // The target is resolved on the calling thread, which needs ShowSelfApp's context to be
        // set.
        final File target = new File(ShowSelfApp.getAppContext().getFilesDir(), fileName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(target);
                } catch (IOException e) {
                    Log.w(TAG, "licence bag not downloaded from " + url, e);
                }
                // Only IOException is caught above; after one, the failure is logged and the
                // listener still gets the path.
                final String path = target.getAbsolutePath();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloaded(path);
                    }
                });
            }
        }, TAG).start();
    }

    private void download(File target) throws IOException {
        String fullUrl = ConfigHelper.resolveUrl(url);
        if (fullUrl == null) {
            throw new IOException("no licence bag URL");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        File part = new File(target.getPath() + ".part");
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // getContentLength is -1 when the server sends no length, so a listener should check
            // total before working out a percentage.
            final int total = conn.getContentLength();
            int done = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // The Runnable needs a final copy of the count. Every read of up to 8 KB posts
                    // its own update, so a 1 MB body posts at least 128 updates.
                    final int downloaded = done;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(downloaded, total);
                        }
                    });
                }
            }
            // The old bag is replaced only by a complete new one.
            if (!part.renameTo(target)) {
                // Both streams are closed by this point, so the part file holds every byte. On
                // failure the previous target stays as it was.
                throw new IOException("cannot write " + target);
            }
        } finally {
            // After a successful rename the part file is gone and this delete does nothing; after
            // a failure it removes the partial file.
            part.delete();
            conn.disconnect();
        }
    }
}
