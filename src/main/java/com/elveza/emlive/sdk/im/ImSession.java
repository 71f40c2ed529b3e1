package com.elveza.emlive.sdk.im;

/**
 * The room chat (IM) credentials of the signed-in user, and whether the user is muted everywhere.
 */
public final class ImSession {

    private static String imUserId;
    private static String imUserSign;
    private static boolean gaged;

    private ImSession() {
    }

    public static String getImUserId() {
        return imUserId;
    }

    public static String getImUserSign() {
        return imUserSign;
    }

    public static boolean isGaged() {
        return gaged;
    }

    public static void setGaged(boolean isGaged) {
        gaged = isGaged;
    }

    public static void set(String userId, String userSign) {
        imUserId = userId;
        imUserSign = userSign;
        gaged = false;
    }
}
