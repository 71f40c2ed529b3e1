package com.elveza.android.util.app.flavor;

/**
 * The flavor the app was built as, by its name ("Guba" and "Cjtt" for those apps).
 */
public class AppFlavor {
    public static String appName = "Berlin";
}
