package com.elveza.android.lib.tracking.utils;

import com.elveza.android.lib.tracking.TrackBuilder;

/**
 * The app's identity as tracking names its files.
 */
public class DeviceInfo {

    public static String getPackageName2() {
        return TrackBuilder.getApplication().getPackageName();
    }
}
