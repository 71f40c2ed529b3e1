/*
 * Holds the row interval with one constant, MIN1, whose short code is 1 and whose ordinal is 0.
 */
package com.elveza.android.sdk.net.socket.protocol.p5081.dto;

/** The interval of the rows. */
public enum RequestInterval {
    MIN1(1);

    private final short value;

    RequestInterval(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
