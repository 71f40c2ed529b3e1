package com.elveza.android.lib.h5.view;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The screen that holds a web page, as the page's JS bridges see it.
 */
public interface WebViewHost {

    Activity getActivity();

    WebView getWebView();

    /** Runs JS in the page (on the main thread). */
    void evaluateJavascript(String script);

    /** The user leaves the page. */
    void close();
}
