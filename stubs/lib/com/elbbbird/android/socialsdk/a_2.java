/*
 * Stand-in for the social SDK's entry point (not served): a(Context) starts it for the product
 * chosen through {@link c}; g(Context) forgets the third-party sign-ins it keeps. No share or
 * sign-in service is reached from this machine.
 */
package com.elbbbird.android.socialsdk;

import android.content.Context;

public final class a_2 {

    private static final String PREFS = "social_sdk";
    private static Context sContext;

    private a_2() {
    }

    /** Starts the SDK with the chosen product's settings. */
    public static void a(Context context) {
        sContext = context.getApplicationContext();
        sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("product", c.product).apply();
    }

    /** Forgets the kept third-party sign-ins (at sign-out). */
    public static void g(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("tokens").apply();
    }
}
