/*
 * Gives an order's side a short code, BUY 1 and SELL 2, read through toValue; the ordinals, 0 and
 * 1, differ from these codes.
 */
package com.elveza.android.sdk.net.socket.protocol.p5063.dto;

/** The side of an order. */
public enum DealDirect {
    BUY(1), SELL(2);

    private final short value;

    DealDirect(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
