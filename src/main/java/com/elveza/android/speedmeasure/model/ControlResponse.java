package com.elveza.android.speedmeasure.model;

import com.google.gson.annotations.SerializedName;

/**
 * The speed measurement control answer: whether sampling is on, and the intervals (control
 * fetch and NTP in minutes, upload in seconds) with the server's time.
 */
public class ControlResponse {

    @SerializedName("sampling")
    private int sampling;
    @SerializedName("intervals")
    private Intervals intervals;

    public int isSamplingOpen() {
        return sampling;
    }

    public Intervals getIntervals() {
        return intervals;
    }

    /** The intervals the server sets. */
    public static class Intervals {
        @SerializedName("ctrl")
        private int ctrl;
        @SerializedName("ntp")
        private int ntp;
        @SerializedName("post")
        private int post;
        @SerializedName("servertime")
        private long serverTime;

        public int ctrlInterval() {
            return ctrl;
        }

        public int ntpInterval() {
            return ntp;
        }

        public int postInterval() {
            return post;
        }

        public long getServerTime() {
            return serverTime;
        }
    }
}
