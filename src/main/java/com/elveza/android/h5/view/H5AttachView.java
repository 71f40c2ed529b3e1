package com.elveza.android.h5.view;

import android.view.View;
import android.webkit.WebView;

import com.elveza.android.lib.h5.view.AttachView;

/** The frame of a web page: its title bar, the web view, the view that holds it and a remind bar. */
public interface H5AttachView extends AttachView {

    WebView getWebView();

    /** The view that holds the web view (what a screenshot of the page shows). */
    View getContentView();

    /** Shows or hides the bar above the page with a text; a tap opens the url when there is one. */
    void showRemindBar(boolean show, String text, String url);
}
