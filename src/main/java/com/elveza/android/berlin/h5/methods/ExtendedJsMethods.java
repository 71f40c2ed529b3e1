package com.elveza.android.berlin.h5.methods;

/**
 * The account methods a web page can call on the app (JS object "emExtended").
 */
public interface ExtendedJsMethods {

    /** Answers whether someone is signed in, and who, with the page's callback. */
    void getUserInfo(String callbackName);

    /** Opens the sign-in screen. */
    void login();

    /** Answers the app's theme ("white", "black" or "default"). */
    void getTheme(String callbackName);
}
