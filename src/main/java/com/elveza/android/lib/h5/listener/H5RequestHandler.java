package com.elveza.android.lib.h5.listener;

import com.elveza.android.lib.h5.net.IH5Req;

/** What the app does when a page asks it to make an HTTP request for it. */
public interface H5RequestHandler {

    void handleRequest(IH5Req req);
}
