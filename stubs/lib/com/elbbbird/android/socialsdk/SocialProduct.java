/*
 * Stand-in for the social SDK's product set-up (not served): picks which product's share and
 * sign-in settings the SDK uses. The settings are only kept; no share or sign-in service is
 * reached from this machine.
 */
package com.elbbbird.android.socialsdk;

public final class SocialProduct {

    static String product = "default";

    private SocialProduct() {
    }

    public static void useDefault() {
        product = "default";
    }

    public static void useGuba() {
        product = "guba";
    }

    public static void useTokyo() {
        product = "tokyo";
    }

    public static void useHongKong() {
        product = "hongkong";
    }

    public static void useNewYork() {
        product = "newyork";
    }

    public static void useThirdMarket() {
        product = "thirdmarket";
    }
}
