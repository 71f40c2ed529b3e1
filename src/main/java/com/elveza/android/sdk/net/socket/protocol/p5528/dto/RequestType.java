/*
 * Gives the single choice, MarketAndType, the short code 1 that REQUEST_TYPE carries.
 */
package com.elveza.android.sdk.net.socket.protocol.p5528.dto;

/** How the list is chosen. */
public enum RequestType {
    MarketAndType(1);

    private final short value;

    RequestType(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
