package com.elveza.android.berlin.manager;

import android.app.Application;

import com.elveza.account.AccountManager;
import com.elveza.android.lib.tracking.TrackBuilder;
import com.elveza.android.util.DeviceInfo;
import com.elveza.config.TrackConfig;
import com.elveza.config.base.ConfigChangeListener;

/**
 * Start-up of the app's components that watch its screens: event tracking records page views
 * and clicks from the start; the remote switch (TrackConfig.isAvailable) turns their upload on
 * and off, and a tracking server set on the config page (TrackConfig.trackHost) takes them.
 */
public final class ComponentInitManager {

    private static final ComponentInitManager INSTANCE = new ComponentInitManager();

    private ComponentInitManager() {
    }

    public static ComponentInitManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        TrackBuilder.getInstance()
                .setHost(TrackConfig.trackHost.get())
                .setChannel(DeviceInfo.getChannel())
                .setUserId(AccountManager.AccountInfo.getUID())
                .setEnabled(TrackConfig.isAvailable.get())
                .init(application);
        TrackConfig.isAvailable.setOnConfigChangedListener(new ConfigChangeListener<Boolean>() {
            @Override
            public void onConfigChanged(Boolean oldValue, Boolean newValue) {
                TrackBuilder.getInstance().setEnabled(Boolean.TRUE.equals(newValue));
            }
        });
        TrackConfig.trackHost.setOnConfigChangedListener(new ConfigChangeListener<String>() {
            @Override
            public void onConfigChanged(String oldValue, String newValue) {
                TrackBuilder.getInstance().setHost(newValue);
            }
        });
    }
}
