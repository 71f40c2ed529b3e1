package com.elveza.android.berlin.manager;

import android.app.Application;

/**
 * Start-up of the app's components that watch its screens.
 */
public final class ComponentInitManager {

    private static final ComponentInitManager INSTANCE = new ComponentInitManager();

    private ComponentInitManager() {
    }

    public static ComponentInitManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
    }
}
