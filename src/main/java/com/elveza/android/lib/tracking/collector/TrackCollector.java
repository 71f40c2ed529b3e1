package com.elveza.android.lib.tracking.collector;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.elveza.android.lib.tracking.TrackBuilder;
import com.elveza.android.lib.tracking.TrackConfig2;
import com.elveza.android.lib.tracking.data.BasicInfoEntity;

/**
 * Collects the app's and device's basic info that goes with each uploaded batch.
 */
public class TrackCollector {
    private static final TrackCollector INSTANCE = new TrackCollector();

    public static TrackCollector getInstance() {
        return INSTANCE;
    }

    /** the provider (may be null) gives the extra params of samples; they are asked for when sampling */
    public void start(Application app, TrackBuilder.ViewParamsProvider provider) {
        BasicInfoEntity info = BasicInfoEntity.get();
        info.packageName = app.getPackageName();
        try {
            info.appVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            info.appVersion = "";
        }
        info.deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        info.deviceModel = Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        info.channel = TrackConfig2.channel;
        info.appKey = TrackConfig2.appKey;
        info.userId = TrackConfig2.userId;
    }
}
