package com.elveza.emlive.sdk.user;

import com.elveza.emlive.sdk.user.model.User;

/**
 * The signed-in live user, or null for a guest.
 */
public final class UserSession {

    private static User user;

    private UserSession() {
    }

    public static User getUser() {
        return user;
    }

    public static String getUserId() {
        return user == null ? null : user.getId();
    }

    public static void setUser(User newUser) {
        user = newUser;
    }
}
