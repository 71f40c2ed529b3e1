/*
 * Gives BaseWriteManager a black-list write. The two factories set black to true or false, which
 * picks the path, and the same blackuid field is sent either way.
 */
package com.elveza.android.gubainfo.manager;

import com.elveza.service.guba.manager.GubaRequestManager;

import java.util.Map;

/** Puts a user on one's black list (their posts and replies are hidden), or takes them off. */
public class GubaUserBlackManager extends BaseWriteManager {

    private final String userId;
    private final boolean black;

    private GubaUserBlackManager(String userId, boolean black) {
        this.userId = userId;
        this.black = black;
    }

    public static GubaUserBlackManager getInstancePullBlack(String userId) {
        return new GubaUserBlackManager(userId, true);
    }

    public static GubaUserBlackManager getInstanceCanclePullBlack(String userId) {
        return new GubaUserBlackManager(userId, false);
    }

    @Override
    protected String path() {
        // true adds the user to the black list and false removes them; no other state changes
        // here.
        return black ? "/user/black" : "/user/unblack";
    }

    @Override
    protected Map<String, Object> params() {
        return GubaRequestManager.writeParams("blackuid", userId);
    }
}
