package com.elveza.account;

import com.elveza.android.sdk.net.socket.PermissionManager2;

/**
 * The signed-in passport user as the quote permission check reads it (loaded by its name,
 * "com.elveza.account.a"): whether someone is signed in, the user id, the key (PI) and the
 * token (CToken) the level-2 requests carry.
 */
public class a implements PermissionManager2.AccountProvider {

    @Override
    public boolean isLogin() {
        return AccountManager.isLogin();
    }

    @Override
    public String getUserId() {
        return AccountManager.currentUser.getUID();
    }

    @Override
    public String getUserKey() {
        return AccountManager.currentUser.getPI();
    }

    @Override
    public String getUserToken() {
        return AccountManager.currentUser.getCToken();
    }
}
