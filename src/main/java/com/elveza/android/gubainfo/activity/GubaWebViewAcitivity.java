/*
 * Shows the page at the intent's "url" in a web view with JavaScript on. The title bar shows a
 * progress while the page loads, then the page's own title.
 */
package com.elveza.android.gubainfo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.gubainfo.ui.GTitleBar;
import com.elveza.android.gubalib.R;

/** A web page that the forum links to (the intent's "url"), with its title in the title bar. */
public class GubaWebViewAcitivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guba_activity_webview);
        final GTitleBar titleBar = (GTitleBar) findViewById(R.id.gtitle_bar);
        titleBar.setActivity(this);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // When a page finishes, the progress started below is closed and the bar takes that page's
        // title.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                titleBar.closeTitleProgress();
                titleBar.setTitleName(view.getTitle());
            }
        });
        String url = getIntent().getStringExtra("url");
        // With no url, nothing loads and the progress is never started, so the bar keeps its
        // default title.
        if (!TextUtils.isEmpty(url)) {
            titleBar.startTitleProgress();
            webView.loadUrl(url);
        }
    }
}
