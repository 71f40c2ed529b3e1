/*
 * A FrameLayout that builds its own WebView, pins a horizontal ProgressBar over its top, and
 * forwards page events to a replaceable H5WebCallBack. The WebViewClient shows the bar when a page
 * starts, hides it when the page finishes, and passes link, finish and main-frame error events to
 * the callback. The WebChromeClient feeds progress to the bar unless the callback claims it. init
 * stores the activity provider that goBack and sharing need, so before init neither reaches an
 * activity. onResume, onPause and onDestroy only reach the WebView when the hosting screen calls
 * them.
 */
package com.elveza.android.h5.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.elveza.android.h5.base.H5RootActivityProvider;
import com.elveza.android.h5.base.H5WebCallBack;
import com.elveza.android.share.ShareHelper;

/**
 * A web page view of the news (CFH articles and topics): the page with a progress bar over it
 * while it loads. Its page gets the load events through an {@link H5WebCallBack}, and its script
 * calls run through {@link #executeJavascript}.
 */
public class CFTH5View extends FrameLayout {

    private final WebView webView;
    private final ProgressBar progressbar;
    private H5RootActivityProvider provider;
    /**
     * Starts as the do-nothing base callback, so the clients below can call it without null checks
     * until setWebCallBack replaces it.
     */
    private H5WebCallBack callBack = new H5WebCallBack();

    public CFTH5View(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public CFTH5View(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // Added first, so the progress bar, added second, draws above the page.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The callback's answer is returned as is: false, the default, lets the WebView
                // load the link itself.
                return callBack.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressbar.setVisibility(VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressbar.setVisibility(GONE);
                callBack.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors for sub-resources are ignored; only a failed main page reaches the
                // callback, and its boolean answer is not used here.
                if (request.isForMainFrame()) {
                    callBack.isHandleShowErrorLayout(error.getErrorCode());
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A callback that returns true draws the progress itself, and the bar keeps its
                // last value.
                if (!callBack.onProgressChanged(newProgress)) {
                    progressbar.setProgress(newProgress);
                }
            }
        });
    }

    /** Sets up the view for its activity; data's "url", if any, is loaded. */
    public void init(H5RootActivityProvider provider, Bundle data) {
        this.provider = provider;
        String url = data == null ? null : data.getString("url");
        // A null Bundle, a missing key or an empty string loads nothing and leaves any current
        // page in place.
        if (url != null && !url.isEmpty()) {
            loadUrl(url);
        }
    }

    public void setWebCallBack(H5WebCallBack callBack) {
        // Null resets to the no-op base callback, so the clients never see null.
        this.callBack = callBack == null ? new H5WebCallBack() : callBack;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void executeJavascript(String script) {
        // The script runs by loading a javascript: URL, so no result comes back;
        // executeJavascript("a()") loads "javascript:a()".
        webView.loadUrl("javascript:" + script);
    }

    public void reload() {
        webView.reload();
    }

    public void goBack() {
        // With no history left, the activity from init is finished; before init, or with no
        // activity, nothing happens.
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (provider != null && provider.getRootActivity() != null) {
            provider.getRootActivity().finish();
        }
    }

    public ProgressBar getProgressbar() {
        return progressbar;
    }

    /** The page's script side: its share of the page. */
    public JsPresenter getWebH5JSPresenter() {
        return new JsPresenter();
    }

    public class JsPresenter {
        public PageShare getShareHelper() {
            return new PageShare();
        }
    }

    /** Shares the page shown: its title and address. */
    public class PageShare {
        public void share() {
            if (provider != null && provider.getRootActivity() != null) {
                // The current URL and title go to ShareHelper with an empty int array and an empty
                // string; without an activity from init nothing is shared.
                ShareHelper.share(new int[]{}, provider.getRootActivity(), webView.getUrl(), webView.getTitle(), "",
                        null, null, null, null);
            }
        }
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onNewIntent(Intent intent) {
        // Same rule as init: only a non-empty "url" extra replaces the page.
        String url = intent == null ? null : intent.getStringExtra("url");
        if (url != null && !url.isEmpty()) {
            loadUrl(url);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
        // Removed from the layout before destroy; the final field still refers to the destroyed
        // WebView, so the other methods must not be called after onDestroy.
        removeView(webView);
        webView.destroy();
    }
}
