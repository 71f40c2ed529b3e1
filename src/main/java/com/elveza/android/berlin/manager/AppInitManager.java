package com.elveza.android.berlin.manager;

import android.app.Application;

import com.elveza.android.logevent.LogEventSession;
import com.elveza.android.message.MessageCountManager;
import com.elveza.android.util.DeviceInfo;

/**
 * Start-up of the app's own state: the usage-event session's channel and the unread message
 * counts kept from the last run.
 */
public final class AppInitManager {

    private static final AppInitManager INSTANCE = new AppInitManager();

    private AppInitManager() {
    }

    public static AppInitManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        LogEventSession.init(DeviceInfo.getChannelId());
        MessageCountManager.reload();
    }
}
