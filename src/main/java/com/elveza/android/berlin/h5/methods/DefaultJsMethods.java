package com.elveza.android.berlin.h5.methods;

/**
 * The methods every web page can call on the app (JS object "emDefault").
 */
public interface DefaultJsMethods {

    /** Answers the app's name, version and device with the page's callback. */
    void getAppInfo(String callbackName);

    /** Opens an app URL (dfcft://...) or a web address. */
    void openUrl(String url);

    /** Closes the page. */
    void close();
}
