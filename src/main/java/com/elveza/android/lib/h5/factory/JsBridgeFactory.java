package com.elveza.android.lib.h5.factory;

import com.elveza.android.lib.h5.core.JsBridge;
import com.elveza.android.lib.h5.view.WebViewHost;

/**
 * Makes a JS bridge for each web page, and names the interface of the methods it offers.
 */
public interface JsBridgeFactory {

    JsBridge create(WebViewHost host);

    Class getH5JsMethodsClass();
}
