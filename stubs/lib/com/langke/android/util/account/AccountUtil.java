/*
 * Stand-in for the langke util library (not served here): the id of the live account that is
 * signed in, as the account session last set it ("" when none).
 */
package com.langke.android.util.account;

public final class AccountUtil {

    private static String uid = "";

    private AccountUtil() {
    }

    public static String getUid() {
        return uid;
    }

    public static void setUid(String id) {
        uid = id == null ? "" : id;
    }
}
