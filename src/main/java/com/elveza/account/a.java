package com.elveza.account;

import com.elveza.android.sdk.net.socket.PermissionManager2;

/**
 * The signed-in passport user as the quote permission check reads it (loaded by its name,
 * "com.elveza.account.a"): whether someone is signed in, the user id, the key (PI) and the
 * token (CToken) the level-2 requests carry; {@code mUser} is the user itself.
 */
public class a implements PermissionManager2.AccountProvider {

    /** The signed-in user, as the speed measurement reads it (fields UID and UName). */
    private static final com.elveza.account.bean.User mUser = AccountManager.currentUser;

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
