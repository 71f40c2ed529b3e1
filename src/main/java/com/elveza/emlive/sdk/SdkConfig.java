package com.elveza.emlive.sdk;

import com.elveza.config.ZhiboConfig;

/**
 * Where the live SDK reaches its server: the live service address of the app's live config.
 */
public final class SdkConfig {

    /** The live server, without the trailing slash. */
    public static final String API_HOST = host();

    /** Key of the encrypted play addresses of protected channels. */
    public static final String URL_KEY = "emlive.play.url";

    private SdkConfig() {
    }

    /** The live server's address as configured now, without the trailing slash. */
    public static String host() {
        String url = ZhiboConfig.baseZhiboURL.get();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
