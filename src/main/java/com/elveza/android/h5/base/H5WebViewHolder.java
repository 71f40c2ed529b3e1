package com.elveza.android.h5.base;

import android.webkit.WebView;

/** A web view with the activity it shows in, as the H5 presenters get it. */
public class H5WebViewHolder {

    private final WebView webView;
    private final H5RootActivityProvider activityProvider;

    public H5WebViewHolder(WebView webView, H5RootActivityProvider activityProvider) {
        this.webView = webView;
        this.activityProvider = activityProvider;
    }

    public WebView getWebView() {
        return webView;
    }

    public H5RootActivityProvider getActivityProvider() {
        return activityProvider;
    }
}
