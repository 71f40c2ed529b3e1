package com.elveza.android.network.speedmeasurement;

import org.json.JSONObject;

/**
 * The server's digest of its config files: the MD5 of the server list and of the quote remarks,
 * and how often (seconds) the app is to check again.
 */
public class RemoteFileSum {

    private static final long DEFAULT_INTERVAL_MS = 300000;

    private final String serverListMd5;
    private final String phoneQuoteRemarkMd5;
    private final long intervalMs;

    public RemoteFileSum(String serverListMd5, String phoneQuoteRemarkMd5, long intervalMs) {
        this.serverListMd5 = serverListMd5;
        this.phoneQuoteRemarkMd5 = phoneQuoteRemarkMd5;
        this.intervalMs = intervalMs;
    }

    /** {"serverlist":"md5","phonequoteremark":"md5","interval":seconds}; null when it is no such object. */
    public static RemoteFileSum parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            int seconds = o.optInt("interval", 0);
            return new RemoteFileSum(o.optString("serverlist", ""), o.optString("phonequoteremark", ""),
                    seconds > 0 ? seconds * 1000L : DEFAULT_INTERVAL_MS);
        } catch (Exception e) {
            return null;
        }
    }

    public String getServerListMd5() {
        return serverListMd5;
    }

    public String getPhoneQuoteRemarkMd5() {
        return phoneQuoteRemarkMd5;
    }

    public long getIntervalMs() {
        return intervalMs;
    }
}
