package com.elveza.android.constants;

/**
 * Class names of the app's entry screens.
 */
public final class ActivityNames {

    public static final String LAUNCHER = "com.elveza.android.berlin.activity.SplashActivity";
    public static final String HOME = "com.elveza.android.berlin.activity.HomeActivity";

    private ActivityNames() {
    }
}
