/*
 * Builds client identifier strings: a platform code chosen from the build flavor's app name, and a
 * channel chosen by package name.
 */
package com.elveza.trade;

import com.elveza.android.util.AppContext;
import com.elveza.android.util.app.flavor.AppFlavor;

public class PlatformChannel {
    public static String getPlatformCode() {
        String platformCode = "";
        // Any unlisted app name leaves the code empty and returns just "android_"; for example,
        // "Guba" gives "android_104".
        switch (AppFlavor.appName) {
            case "EastMoney":
                platformCode = "101";
                break;
            case "Guba":
                platformCode = "104";
                break;
            case "Cjtt":
                platformCode = "103";
                break;
            default:
                break;
        }
        return "android_" + platformCode;
    }

    public static String getPackageChannel() {
        String packageChannel = "";
        if (AppContext.getContext().getPackageName().equals("com.elveza.android.gubaproj")) {
            packageChannel = "";
        } else if (AppContext.getContext().getPackageName().equals("com.elveza.android.tokyo")) {
            packageChannel = "";
        }
        return packageChannel;
    }
}
