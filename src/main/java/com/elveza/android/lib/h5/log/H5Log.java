/*
 * Passes each web page log message to Logger.d under the tag "H5".
 */
package com.elveza.android.lib.h5.log;

import com.elveza.android.util.log.Logger;

/**
 * The web pages' log.
 */
public class H5Log {

    public static void log(String message) {
        Logger.d("H5", message);
    }
}
