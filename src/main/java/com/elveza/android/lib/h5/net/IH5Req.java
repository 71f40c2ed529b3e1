package com.elveza.android.lib.h5.net;

import java.util.Hashtable;

/** An HTTP request a page asks the app to make, and the page's function that gets the answer. */
public interface IH5Req {

    enum ReqMethod {
        GET,
        POST
    }

    String getUrl();

    ReqMethod getMethod();

    Hashtable getHeaders();

    byte[] getBody();

    String getCallbackName();
}
