/*
 * Builds the follow or unfollow write for BaseWriteManager, which posts it and reports to the
 * handler. followed is the state before the call and picks the path, and both paths send the same
 * single field.
 */
package com.elveza.android.gubainfo.manager;

import com.elveza.service.guba.manager.GubaRequestManager;

import java.util.Map;

/** Follows a user, or (when already followed) unfollows them. */
public class GubaFollowPersonManager extends BaseWriteManager {

    private final String userId;
    private final boolean followed;

    private GubaFollowPersonManager(String userId, boolean followed) {
        this.userId = userId;
        this.followed = followed;
    }

    public static GubaFollowPersonManager getInatance(String userId, boolean followed) {
        return new GubaFollowPersonManager(userId, followed);
    }

    @Override
    protected String path() {
        // true means the user is followed now, so this write undoes the follow.
        return followed ? "/friend/unfollow" : "/friend/follow";
    }

    @Override
    protected Map<String, Object> params() {
        return GubaRequestManager.writeParams("followuid", userId);
    }
}
