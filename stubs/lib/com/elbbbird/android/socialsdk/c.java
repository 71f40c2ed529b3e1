/*
 * Stand-in for the social SDK's product set-up (not served): picks which product's share and
 * sign-in settings the SDK uses. The settings are only kept; no share or sign-in service is
 * reached from this machine.
 */
package com.elbbbird.android.socialsdk;

public final class c {

    static String product = "default";

    private c() {
    }

    public static void a() {
        product = "default";
    }

    public static void b() {
        product = "guba";
    }

    public static void c() {
        product = "tokyo";
    }

    public static void d() {
        product = "hongkong";
    }

    public static void e() {
        product = "newyork";
    }

    public static void f() {
        product = "thirdmarket";
    }
}
