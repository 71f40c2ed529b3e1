package com.elveza.android.berlin.manager;

import android.app.Application;

/**
 * Start-up of the app's background services.
 */
public final class ServiceInitManager {

    private static final ServiceInitManager INSTANCE = new ServiceInitManager();

    private ServiceInitManager() {
    }

    public static ServiceInitManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
    }
}
