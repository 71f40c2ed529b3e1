package com.elveza.android.lib.h5.core;

import com.elveza.android.lib.h5.view.WebViewHost;

import org.json.JSONObject;

/**
 * A set of native methods that a web page calls through one JS object (named by
 * {@link #getName()}); a method answers by calling back the page's function given by name.
 */
public abstract class JsBridge {

    protected final WebViewHost host;

    protected JsBridge(WebViewHost host) {
        this.host = host;
    }

    /** The name of the JS object the page calls. */
    public abstract String getName();

    /** Calls the page's function with the JSON answer. */
    protected void callback(String function, JSONObject answer) {
        if (function == null || function.isEmpty() || host == null) {
            return;
        }
        host.evaluateJavascript(function + "(" + answer + ")");
    }
}
