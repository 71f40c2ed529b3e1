package com.elveza.android.speedmeasure;

/**
 * The measurement server's clock: the difference to the device's clock, taken from the server
 * time of each control answer.
 */
public final class ServerTime {

    private static final ServerTime INSTANCE = new ServerTime();
    private volatile long offset;

    private ServerTime() {
    }

    public static ServerTime getInstance() {
        return INSTANCE;
    }

    /** The server's time now (ms); 0 keeps the device's clock. */
    public void setServerTime(long serverTimeMs) {
        if (serverTimeMs > 0) {
            offset = serverTimeMs - System.currentTimeMillis();
        }
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis() + offset;
    }
}
