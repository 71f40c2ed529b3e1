/*
 * Lists the P5086 mark intervals; MIN is the only one, sent as short 1.
 */
package com.elveza.android.sdk.net.socket.protocol.p5086.dto;

/** The interval of the marks. */
public enum IntervalType {
    MIN(1);

    private final short value;

    IntervalType(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
