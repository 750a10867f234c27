/*
 * Shows a full-width dialog that can't be cancelled, holding a WebView that loads a notification
 * page with extra query parameters. show inflates the layout, sizes the WebView and the close
 * controls, attaches the clients below, loads the URL and then shows the dialog. The clients share
 * the singleton's fields: progressBar tracks loading, and loadFailed, set by HTTP 403/404/500 or
 * by an error-like title, closes the dialog when the page finishes. Links starting with showself
 * become intents or EventBus events and always close the dialog.
 */
package com.alsania.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.domain.NewsHandleInfo;
import com.alsania.domain.event.WebViewEvent;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.IntentRouter;
import com.alsania.utils.KeyValueStore;
import com.alsania.utils.Utils;
import com.tutu.ui.R;

import org.greenrobot.eventbus.EventBus;

import java.net.HttpURLConnection;

public class NotificationDialog {
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built object; the single
     * instance serves every show call, and each call overwrites the fields below.
     */
    private static volatile NotificationDialog instance;

    private Dialog dialog;
    private ProgressBar progressBar;
    private Activity activity;
    /**
     * Reset in configureWebView before each load, set by onReceivedTitle or onReceivedHttpError,
     * and read in onPageFinished to decide whether to dismiss.
     */
    private boolean loadFailed;
    private ImageView closeIcon;
    private TextView countDownText;


    /**
     * 创建Dialog
     */
    private Dialog createDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.MyLoadDialog);
        dialog.setContentView(view);
        return dialog;
    }


    public static NotificationDialog getInstance() {
        // The first check avoids locking once the instance exists; the second, under the class
        // lock, keeps two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (NotificationDialog.class) {
                if (instance == null) {
                    instance = new NotificationDialog();
                }
            }
        }
        return instance;
    }

    private String appendActivityParam(String url) {
        // An empty or null URL yields an empty string instead of bare parameters.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        final StringBuilder result = new StringBuilder(url);
        // Uses "&" when the URL already contains "?", otherwise "?": "a.html" becomes
        // "a.html?activity=<param>&terminal=2" and "a.html?x=1" becomes
        // "a.html?x=1&activity=<param>&terminal=2".
        result.append(url.contains("?") ? "&" : "?").append("activity=").append(Utils.getActivityParam(activity)).append("&terminal=").append(2);
        return result.toString();
    }

    private void configureWebView(WebView webView) {
        // Must be cleared here because the singleton still holds the flag from the previous
        // dialog's page.
        loadFailed = false;
        webView.setWebViewClient(new NotificationWebViewClient(activity));
        webView.setDownloadListener(new DownloadHandler());
        webView.getSettings().setJavaScriptEnabled(true);//允许JavaScript执行
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);//允许使用插件
        webView.getSettings().setDomStorageEnabled(true);
        // 设置可以支持缩放 设置出现缩放工具 支持双击放大缩小
        webView.getSettings().setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);//允许缩放
        webView.getSettings().setBuiltInZoomControls(true); // 设置内置的缩放控件。若为false，则该WebView不可缩放
        // Mixed content mode exists only from API 21; here HTTP subresources on HTTPS pages are
        // blocked.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebChromeClient(chromeClient);
    }

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress of 100 hides the bar; any lower value shows it with that percentage.
            if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Below Android M the title is the failure signal: a title containing 404, 500, 403,
            // Error or one of the two Chinese error phrases marks the load failed, and dismissal
            // waits for onPageFinished.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (title.contains("404") || title.contains("500") || title.contains("403")
                        || title.contains("Error") || title.contains("找不到网页") || title.contains("网页无法打开")) {
                    loadFailed = true;
                }
            }
        }
    };

    public void show(Activity activity, NewsHandleInfo info, Object newsKey, DismissCallback callback) {
        // Stored first because appendActivityParam, configureWebView and DownloadHandler all read
        // this field.
        this.activity = activity;
        String url = info.getH5url();
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_notification, null);
        dialog = createDialog(activity, contentView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setWindowAnimations(R.style.anim_sclae_inout_style);
        int displayWidth = DensityUtils.getDisplayWidth(activity);
        params.width = displayWidth;
        // Back presses and outside taps can't close it; only the close icon, a flagged load
        // failure or a showself link dismiss it.
        dialog.setCancelable(false);
        WebView webView = (WebView) contentView.findViewById(R.id.wv_notification);
        closeIcon = (ImageView) contentView.findViewById(R.id.iv_close);
        countDownText = (TextView) contentView.findViewById(R.id.tv_count_down);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBarTask);
        webView.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams webViewParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        webViewParams.width = DensityUtils.getDisplayWidth(activity);
        webViewParams.height = DensityUtils.getDisplayHeight(activity);
        webView.setLayoutParams(webViewParams);
        RelativeLayout.LayoutParams closeIconParams = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
        // The close icon and the countdown get the same margins from screen size: on a 720x1280
        // screen both get topMargin 332 and rightMargin 132.
        closeIconParams.topMargin = (int) (Utils.getScreenHeight() * 0.259375F);
        closeIconParams.rightMargin = (int) (Utils.getScreenWidth() * 0.18333334F);
        closeIcon.setLayoutParams(closeIconParams);
        RelativeLayout.LayoutParams countDownTextParams = (RelativeLayout.LayoutParams) countDownText.getLayoutParams();
        countDownTextParams.topMargin = (int) (Utils.getScreenHeight() * 0.259375F);
        countDownTextParams.rightMargin = (int) (Utils.getScreenWidth() * 0.18333334F);
        countDownText.setLayoutParams(countDownTextParams);
        // Configured before loadUrl so the flag is reset and the clients are in place for the
        // first callbacks.
        configureWebView(webView);
        webView.loadUrl(appendActivityParam(url));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal path, including dismissals from the page clients.
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The countdown is hidden and the close icon is shown, so the dialog can be closed at
        // once.
        closeIcon.setVisibility(View.VISIBLE);
        countDownText.setVisibility(View.GONE);
        dialog.show();
        Utils.afterShow(newsKey);
    }

    public boolean isShowing() {
        if (dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }

    public interface DismissCallback {
        void onDismissed();
    }

    /**
     * 活动H5WebViewClient
     */
    public class NotificationWebViewClient extends WebViewClient {
        private Context context;

        public NotificationWebViewClient(Activity activity) {
            context = activity;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            // A failure flagged during the load closes the dialog only when the page finishes, not
            // at the moment of the error.
            if (loadFailed) {
                dialog.dismiss();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Network-level errors only call super and never set loadFailed, so they don't close
            // the dialog.
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Only 403, 404 and 500 mark the load failed; since WebView reports HTTP errors for
            // every resource, a missing image returning 404 also closes the dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final int errorCode = errorResponse.getStatusCode();
                if (HttpURLConnection.HTTP_NOT_FOUND == errorCode ||
                        HttpURLConnection.HTTP_INTERNAL_ERROR == errorCode ||
                        HttpURLConnection.HTTP_FORBIDDEN == errorCode) {
                    loadFailed = true;
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load instead of proceeding.
            handler.cancel();
        }

        /**
         * 拦截WebView的请求
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            KeyValueStore.log("shouldOverrideUrlLoading", url);
            // Only showself links are handled here; they are parsed into an Intent whose "type"
            // extra selects the action.
            if (url.startsWith("showself")) {//限定操作范围
                Intent intent = null;
                try {
                    intent = IntentRouter.parseUrl(url, context);
                } catch (Exception e) {
                    // A parse failure is only printed and leaves intent null, so the link just
                    // dismisses the dialog.
                    e.printStackTrace();
                }
                if (intent != null) {
                    String policy = intent.getStringExtra("type");
                    String halfwebview = intent.getStringExtra("halfwebview");
                    if ("upgrade".equals(policy)) {
                        String upgradeUrl = intent.getStringExtra("upgradeUrl");
                        if (!TextUtils.isEmpty(upgradeUrl)) {
                            Intent mIntent = new Intent();
                            mIntent.setAction("android.intent.action.VIEW");
                            // The upgrade link opens through a VIEW intent only when it contains
                            // "http"; otherwise nothing is started.
                            if (upgradeUrl.contains("http")) {
                                Uri content_url = Uri.parse(upgradeUrl);
                                mIntent.setData(content_url);
                                IntentRouter.startIntent(context, mIntent);
                            }
                        }
                    } else if ("closedialog".equals(policy)) {
                    } else {
                        if ("pullupposter".equals(policy)) {
                            String webUrl = intent.getStringExtra("webUrl");
                            if (!TextUtils.isEmpty(webUrl)) {
                                EventBus.getDefault().post(new WebViewEvent(WebViewEvent.Type.PULL_UP_POSTER, webUrl));
                            }
                        } else if (!TextUtils.isEmpty(halfwebview)) {
                            // A non-empty halfwebview wins over every type except upgrade,
                            // closedialog and pullupposter, so a pullupgift link that carries
                            // halfwebview posts a poster event instead.
                            EventBus.getDefault().post(new WebViewEvent(WebViewEvent.Type.PULL_UP_POSTER, halfwebview));
                        } else if ("pullupgift".equals(policy)) {
                            EventBus.getDefault().post(new WebViewEvent(WebViewEvent.Type.PULL_UP_GIFT));
                        } else {
                            IntentRouter.startIntent(context, intent);
                        }
                    }
                }
                // Every showself link closes the dialog and returns true, so the WebView doesn't
                // load it.
                dialog.dismiss();
                return true;
            } else {
                // Other links are loaded into the same WebView before the default result is
                // returned.
                view.loadUrl(url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads go to whatever app handles VIEW for the URL, started from the activity of
            // the latest show call.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }
}
