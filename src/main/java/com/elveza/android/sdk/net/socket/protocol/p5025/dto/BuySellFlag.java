package com.elveza.android.sdk.net.socket.protocol.p5025.dto;

/** The side of a deal or an order. */
public enum BuySellFlag {
    BUY(1), SELL(2);

    private final short value;

    BuySellFlag(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
