package com.elveza.android.im.data;

import com.elveza.android.util.JsonUtil;
import com.elveza.cache.LocalStore;
import com.elveza.emlive.sdk.im.model.IntegratedUser;

/**
 * Keeps the room chat's view of the user (manager, muted) on the device, by user id.
 */
public final class ImUserRegistry {

    private ImUserRegistry() {
    }

    public static void register(IntegratedUser user, LocalStore store) {
        store.put("im_user_" + user.getId(), JsonUtil.toJson(user));
    }
}
