/*
 * Holds one set of server settings, all set in the constructor and never reassigned. The two maps
 * are stored and returned as the very objects passed in, so a change made through a getter's map
 * shows to every holder of this instance.
 */
package com.elveza.android.lib.tracking.config;

import java.util.HashMap;

/**
 * A copy of tracking's server settings, as a ConfigProvider gives them.
 */
public class TrackConfigCache {
    private final String host;
    private final String appKey;
    private final String secret;
    private final String channel;
    private final HashMap<String, Object> params;
    private final HashMap<String, Object> extras;

    public TrackConfigCache(String host, String appKey, String secret, String channel,
                            HashMap<String, Object> params, HashMap<String, Object> extras) {
        this.host = host;
        this.appKey = appKey;
        this.secret = secret;
        this.channel = channel;
        this.params = params;
        this.extras = extras;
    }

    public String getHost() {
        return host;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSecret() {
        return secret;
    }

    public String getChannel() {
        return channel;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public HashMap<String, Object> getExtras() {
        return extras;
    }
}
