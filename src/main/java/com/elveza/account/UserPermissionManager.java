package com.elveza.account;

/** The signed-in user's permission points, read again with the user's profile. */
public class UserPermissionManager {

    private static final UserPermissionManager instance = new UserPermissionManager();

    public static UserPermissionManager getInstance() {
        return instance;
    }

    public void refresh() {
        PassportManager.getInstance().refresh();
    }
}
