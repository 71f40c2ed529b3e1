/*
 * Maps each cycle to the short code that CYCLE_TYPE carries; TICK, the only value, is 1.
 */
package com.elveza.android.sdk.net.socket.protocol.p5521.dto;

/** The cycle of the rows. */
public enum MinuteCycleType {
    TICK(1);

    private final short value;

    MinuteCycleType(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
