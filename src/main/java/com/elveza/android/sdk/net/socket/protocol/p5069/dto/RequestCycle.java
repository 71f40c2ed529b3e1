/*
 * Holds the money-flow cycle with one constant, Minute1, whose short code is 1 and whose ordinal
 * is 0.
 */
package com.elveza.android.sdk.net.socket.protocol.p5069.dto;

/** The cycle of money-flow rows. */
public enum RequestCycle {
    Minute1(1);

    private final short value;

    RequestCycle(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
