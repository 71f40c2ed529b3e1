package com.elveza.emlive.home.config;

import com.elveza.emlive.sdk.SdkConfig;

/**
 * Pages of the live service that the rooms open.
 */
public final class HomeConfig2 {

    private HomeConfig2() {
    }

    /** The page where the user binds a phone number (asked for before sending in some rooms). */
    public static String getHomePage() {
        return SdkConfig.host() + "/lvbpages/bindphone";
    }
}
