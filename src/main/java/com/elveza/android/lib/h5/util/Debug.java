package com.elveza.android.lib.h5.util;

import com.elveza.android.util.log.Logger;

/** Debug lines of the web pages' presenters. */
public final class Debug {

    private static final String TAG = "H5";

    private Debug() {
    }

    public static void log(String message) {
        Logger.d(TAG, message);
    }
}
