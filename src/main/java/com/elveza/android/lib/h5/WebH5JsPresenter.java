package com.elveza.android.lib.h5;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.elveza.android.h5.base.H5RootActivityProvider;
import com.elveza.android.h5.base.H5WebViewHolder;
import com.elveza.android.lib.h5.util.Debug;

/**
 * What a native screen's web view hands on to about its page: the screen's life (the view pauses
 * with it), the page's loading, and downloads and outside links, which open in the app that takes
 * them. The page's JS calls into the app (prompts) are not answered here, so they fall through.
 */
public class WebH5JsPresenter {

    private WebView webView;
    private H5RootActivityProvider activityProvider;
    private Bundle arguments;
    private int progress;
    private boolean loading;

    public void init(H5WebViewHolder holder, H5RootActivityProvider provider, Bundle arguments) {
        this.webView = holder.getWebView();
        this.activityProvider = provider;
        this.arguments = arguments;
    }

    /** The screen is about to load the page's content. */
    public void onLoadContent() {
        loading = true;
        progress = 0;
    }

    public boolean isLoading() {
        return loading;
    }

    public int getProgress() {
        return progress;
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onDestroy() {
        webView = null;
    }

    /** Opens a download in the app that takes it; true when one did. */
    public boolean isHandledownloadFile(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        return openOutside(url);
    }

    private boolean openOutside(String url) {
        Activity activity = activityProvider == null ? null : activityProvider.getRootActivity();
        if (activity == null || url == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        loading = true;
        Debug.log("page started " + url);
    }

    /** A link of the page: one of another scheme than the web's opens outside; true when it did. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return !url.startsWith("http://") && !url.startsWith("https://") && openOutside(url);
    }

    public void onPageFinished(WebView view, String url) {
        loading = false;
        progress = 100;
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        loading = false;
        Debug.log("page error " + errorCode + " " + description + " " + failingUrl);
    }

    public void onLoadResource(WebView view, String url) {
    }

    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public void onProgressChanged(int newProgress) {
        progress = newProgress;
    }

    /** Answers the page's prompt when it is a call into the app; none are here, so false. */
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    public boolean onConsoleMessage(ConsoleMessage message) {
        Debug.log("console " + message.message());
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
