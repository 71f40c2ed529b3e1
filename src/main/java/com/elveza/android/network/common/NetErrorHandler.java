package com.elveza.android.network.common;

import android.content.Context;

/**
 * The network error handler under the name the fragments use; {@code with(context)} gives the
 * screen's own {@link com.elveza.android.network.notify.NetErrorHandler}.
 */
public class NetErrorHandler extends com.elveza.android.network.notify.NetErrorHandler {

    protected NetErrorHandler(Context context) {
        super(context);
    }
}
