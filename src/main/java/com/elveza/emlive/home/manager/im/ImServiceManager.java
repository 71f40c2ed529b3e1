/*
 * Only forwards to ImClientFactory's started-service hook and holds no state of its own.
 */
package com.elveza.emlive.home.manager.im;

import com.elveza.android.im.ImClientFactory;

/**
 * Starts the room chat's service.
 */
public final class ImServiceManager {

    private ImServiceManager() {
    }

    public static void startService() {
        ImClientFactory.onServiceStarted();
    }
}
