package com.elveza.android.berlin.h5.jsmethods;

/**
 * The page's basic asks of the app (JS object "emH5Core"): app info, sharing, WeChat sign-in,
 * uploads and HTTP requests made by the app, the title, closing. Each takes the page's JSON text;
 * a given "callbackname" gets the answer.
 */
public interface H5CoreJsMethods {

    /** The app and device ({"callbackname"}). */
    void emGetAppInfo(String json);

    /**
     * Shares ({"type": platforms, webpage, timeline, image, link or none; "channels", "title",
     * "link", "content", "pictureUrl", "callbackname"}).
     */
    void emShare(String json);

    /** Signs in with WeChat ({"callbackname"}). */
    void emWxLogin(String json);

    /** Uploads a file ({"url", "path", "sync", "callbackname"}). */
    void emUpload(String json);

    /** Makes an HTTP request ({"url", "method", "headers", "body", "callbackname"}). */
    void emHttpRequest(String json);

    /** Sets the page's title ({"title"}). */
    void emSetTitle(String json);

    /** Closes the page. */
    void emCloseWebView();
}
