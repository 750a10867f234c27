/*
 * Reuses showPage for the title line, then adds a WebView below it that takes all remaining
 * height.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the page at the "url" extra in a WebView, under the "title" extra unless "displayTitle" is
 * false. Back goes back in the page's history first.
 */
public class HtmlDisplayActivity extends HostActivity {

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CharSequence title = getIntent().getCharSequenceExtra("title");
        LinearLayout page = showPage(title == null ? "" : title);
        // Padding is cleared so the web page reaches the screen edges.
        page.setPadding(0, 0, 0, 0);
        // showPage always puts the title first, so child 0 is the title view.
        TextView titleView = (TextView) page.getChildAt(0);
        titleView.setGravity(Gravity.CENTER);
        if (!getIntent().getBooleanExtra("displayTitle", true)) titleView.setVisibility(View.GONE);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links opening inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1 lets the WebView fill whatever space the title leaves.
        page.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        String url = getIntent().getStringExtra("url");
        // Without a "url" extra the WebView stays blank.
        if (url != null) webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
