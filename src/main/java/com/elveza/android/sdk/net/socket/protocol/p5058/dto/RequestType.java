/*
 * Only COUNT exists, coded as 1; the constructor narrows the int to the short that toValue
 * returns.
 */
package com.elveza.android.sdk.net.socket.protocol.p5058.dto;

/** How deals are asked for. */
public enum RequestType {
    COUNT(1);

    private final short value;

    RequestType(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
