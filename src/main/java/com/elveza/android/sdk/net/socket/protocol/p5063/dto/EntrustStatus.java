/*
 * Maps how far an order is dealt to a short code from 1 to 3 through toValue; DEAL_PART has
 * ordinal 0 but code 1.
 */
package com.elveza.android.sdk.net.socket.protocol.p5063.dto;

/** How far an order is dealt. */
public enum EntrustStatus {
    DEAL_PART(1), DEAL_ALL(2), DEAL_CANCEL(3);

    private final short value;

    EntrustStatus(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
