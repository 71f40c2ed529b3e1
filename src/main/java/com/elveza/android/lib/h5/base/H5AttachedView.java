package com.elveza.android.lib.h5.base;

import android.app.Activity;
import android.os.Bundle;

/** A web page as its presenters drive it: JS, links, messages, title and history. */
public interface H5AttachedView {

    /** The activity that shows the page. */
    Activity getRootActivity();

    /** The arguments the page was opened with (never null). */
    Bundle getBundle();

    /** Runs JS in the page. */
    void loadJs(String js);

    void loadUrl(String url);

    /** Shows a short message over the page. */
    void showMessage(String message);

    void setTitle(String title, String subTitle);

    /** Back in the page's history; leaves the page when there is none. */
    void goBack();

    /** Back in the page's history to the last visit of the url; loads it when it is not there. */
    void goBackTo(String url);
}
