package com.elveza.emlive.home.view.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elveza.emlive.R;
import com.elveza.emlive.live.event.H5Event;
import com.elveza.emlive.user.view.activity.BaseQQShareActivity;
import com.elveza.live.ui.TitleBar;

import de.greenrobot.event.EventBus;

/**
 * A web page of the live service (the "url" extra) under a title bar; the page can close itself
 * through its script object {@code emlive.close()}.
 */
public class H5Activity extends BaseQQShareActivity {

    protected TitleBar titleBar;
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_h5);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void close() {
                EventBus.getDefault().post(new H5Event(1));
            }
        }, "emlive");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (titleBar != null && view.getTitle() != null) {
                    titleBar.setTitle(view.getTitle());
                }
            }
        });
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
        initShareButton();
    }

    /** The title bar. */
    protected void setupTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.toolbar);
    }

    protected void setLeftAction(TitleBar.Action action) {
        if (titleBar != null) {
            titleBar.setLeftAction(action);
        }
    }

    /** The share button of the page (none on the plain page). */
    public void initShareButton() {
    }

    /** An action on the right of the title bar (none on the plain page). */
    public void setRightAction(String content, View.OnClickListener listener, int img) {
    }

    public String getUrl() {
        return webView.getUrl();
    }
}
