/*
 * Gives the short code that TIME_FLAG carries: 1 for PRE, 2 for POST.
 */
package com.elveza.android.sdk.net.socket.protocol.p5529.dto;

/** Pre-market or post-market. */
public enum TimeFlag {
    PRE(1), POST(2);

    private final short value;

    TimeFlag(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
