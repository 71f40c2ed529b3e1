package com.elveza.android.lib.tracking.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as tracking writes them.
 */
public class TimeUtils {

    /** now, as yyyy-MM-dd HH:mm:ss */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** now, in milliseconds */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }
}
