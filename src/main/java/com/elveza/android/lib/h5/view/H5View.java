package com.elveza.android.lib.h5.view;

import android.os.Bundle;

/**
 * A web page as the page's handlers see it: the host of its web view, plus running JS in it,
 * closing it, its title, the arguments it was opened with and the bar around it.
 */
public interface H5View extends WebViewHost {

    /** Runs JS in the page (on the main thread). */
    void callJs(String js);

    /** Closes the page's screen. */
    void finish();

    void setTitle(String title);

    /** The arguments the page was opened with (never null). */
    Bundle getArguments();

    /** The title bar and frame around the web view, or null when the page has none. */
    AttachView getAttachView();
}
