/*
 * Sends one request to the app's server and hands the answer back on the main thread. send queues
 * the work on a shared thread pool. fetch adds the signed-in user's uid and token, encodes the
 * parameters, sends them and reads the reply as JSON. The optional ResponseParser then builds what
 * the listener gets, and any failure becomes null or errorMap. buildUrl picks the base URL, and
 * download and readAll serve plain byte fetches such as images.
 */
package com.alsania.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alsania.domain.UserInfo;
import com.alsania.net.ApiPaths;
import com.alsania.net.HostConfig;
import com.alsania.utils.UserStore;
import com.tutu.ui.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP request to the app's server. It runs on a worker thread, and the listener is called on
 * the main thread. Requests are POSTed as a form unless RequestOptions asks for GET. The signed-in
 * user's "uid" and "accessToken" go with each request that does not carry them already.
 */
public class HttpRequest {
    /**
     * A cached pool starts a new thread whenever none is idle, so concurrent requests do not wait
     * behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so listener calls land on the UI thread whatever thread called
     * send.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds, used both for connecting and for each read: 15 seconds.
     */
    private static final int TIMEOUT = 15000;

    private final String url;
    private final RequestParams params;
    private final ResponseParser parser;
    private final RequestOptions options;
    private final Context context;

    /**
     * Parser form: the request goes as POST, and the listener gets the parser's result or an error
     * map.
     */
    public HttpRequest(String url, RequestParams params, ResponseParser parser, Context context) {
        this(url, params, parser, null, context);
    }

    /**
     * Options form: there is no parser, so the listener gets the raw JSONObject, or null on
     * failure.
     */
    public HttpRequest(String url, RequestParams params, RequestOptions options, Context context) {
        this(url, params, null, options, context);
    }

    private HttpRequest(String url, RequestParams params, ResponseParser parser, RequestOptions options, Context context) {
        this.url = url;
        // A null params becomes an empty set, so addUser can always write into it. A caller's own
        // RequestParams is the same object that addUser adds uid and accessToken to.
        this.params = params != null ? params : new RequestParams();
        this.parser = parser;
        this.options = options;
        this.context = context;
    }

    /**
     * type 0: a script under the inf URL (serv_*.php paths); 1: a path under the API base URL
     * (v2/... paths).
     */
    public static String buildUrl(String path, int type) {
        // Any type other than 0 takes the API base. For example, path "v2/x" with type 1 gives the
        // API base URL followed by "/v2/x".
        String base = type == 0 ? HostConfig.getCurrentInfUrl() : HostConfig.getApiBaseUrl();
        return base + "/" + path;
    }

    /**
     * start and execute both only call send, so callers using either name get the same behaviour.
     */
    public void start(HttpResponseListener listener) {
        send(listener);
    }

    public void execute(HttpResponseListener listener) {
        send(listener);
    }

    /**
     * A failed request reports null without a parser, or a map with ApiPaths.errorCodeGeneric
     * and a message with one.
     */
    public void send(final HttpResponseListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    JSONObject json = fetch();
                    // With no parser, the raw JSON itself is the result.
                    result = parser == null ? json : parser.parse(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = parser == null ? null : errorMap(context);
                }
                final Object response = result;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener only drops the result; the request is still made.
                        if (listener != null) {
                            listener.onRequestFinish(HttpRequest.this, response);
                        }
                    }
                });
            }
        });
    }

    /**
     * The reply of a failed request: status ApiPaths.errorCodeGeneric and a network error text.
     */
    public static HashMap<Object, Object> errorMap(Context context) {
        HashMap<Object, Object> map = new HashMap<>();
        map.put(ApiPaths.statusCodeKey, ApiPaths.errorCodeGeneric);
        // getString needs a context; without one the message is the empty string.
        map.put(ApiPaths.messageKey, context != null
                ? context.getString(R.string.no_connectivity_internet) : "");
        return map;
    }

    /**
     * Sends the request on the calling thread and returns the reply as JSON.
     */
    public JSONObject fetch() throws IOException, JSONException {
        // Runs before encoding, so the added uid and token are part of the query or body.
        addUser();
        // No options, or any method value other than RequestOptions.GET, means POST.
        boolean get = options != null && options.method == RequestOptions.GET;
        String query = params.encode();
        String target = url;
        if (get && query.length() > 0) {
            // Joins with "&" when the URL already has a query. For example, "a.php?x=1" plus
            // "uid=5" gives "a.php?x=1&uid=5".
            target = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (!get) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                // The body is the same encoded text a GET would append, sent as UTF-8 bytes.
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // Only 2xx counts as success. For example, 404 gives 4 and 500 gives 5, so both throw,
            // and send turns that into the failure result.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + target);
            }
            // The whole body is read before parsing; a body that is not a JSON object throws
            // JSONException.
            return new JSONObject(new String(readAll(conn.getInputStream()), "UTF-8"));
        } finally {
            // disconnect runs even when writing, reading or parsing throws.
            conn.disconnect();
        }
    }

    private void addUser() {
        if (context == null) {
            return;
        }
        // A null user means nothing is added; the checks below also skip a uid of 0 or an empty
        // token.
        UserInfo user = UserStore.getUserInfo(context);
        if (user == null) {
            return;
        }
        // A uid already present in the parameters or the URL's query is kept, so a caller's
        // explicit uid is never overwritten.
        if (!carries("uid") && user.getUserId() > 0) {
            params.put("uid", user.getUserId());
        }
        if (!carries("accessToken") && !TextUtils.isEmpty(user.getAccessToken())) {
            params.put("accessToken", user.getAccessToken());
        }
    }

    /**
     * True when the parameters or the URL's query already hold the key.
     */
    private boolean carries(String key) {
        // Matches only "?key=" or "&key=", so a longer name that ends in the key, such as "xuid="
        // for "uid", does not count.
        return params.has(key) || url.contains("?" + key + "=") || url.contains("&" + key + "=");
    }

    /**
     * The body of a GET of url, e.g. an image.
     */
    public static byte[] download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Same 2xx rule as fetch, but with no parameters, user fields or JSON parsing.
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            return readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Reads the stream to its end in 8 KB chunks and closes it, even when a read throws.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 only at end of stream; n can be smaller than the buffer, so only n
            // bytes are copied.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
