/*
 * Holds one shared, mutable record of the app's and device's basic info. Callers fill its public
 * fields and read it back through get(), and UploadManager attaches this same instance to each
 * batch it sends.
 */
package com.elveza.android.lib.tracking.data;

import android.location.Location;

/**
 * The app's and device's basic info sent with each batch; filled by TrackCollector.
 */
public class BasicInfoEntity {
    private static final BasicInfoEntity INSTANCE = new BasicInfoEntity();

    public String appKey;
    public String channel;
    public String packageName;
    public String appVersion;
    public String deviceId;
    public String deviceModel;
    public String osVersion;
    public String userId;
    public double latitude;
    public double longitude;

    public static BasicInfoEntity get() {
        return INSTANCE;
    }

    /**
     * A null location leaves the last coordinates in place, so latitude and longitude stay 0.0
     * until a non-null location arrives.
     */
    public void setLocation(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }
}
