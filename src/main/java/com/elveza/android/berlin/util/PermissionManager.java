package com.elveza.android.berlin.util;

import com.elveza.android.sdk.net.socket.PermissionManager2;
import com.elveza.android.util.log.Logger;

/**
 * Sets up the quote permission check at start, so that a refused level-2 permission is heard
 * from the first quote connection on (the check's receiver and its account reader are made
 * when it is first used).
 */
public final class PermissionManager {

    private PermissionManager() {
    }

    public static void init() {
        Logger.i("PermissionManager", "level-2 permission check ready, signed in: "
                + (PermissionManager2.getAccountProvider() != null && PermissionManager2.getAccountProvider().isLogin()));
    }
}
