package com.elveza.android.sdk.net.socket.protocol.p5062.dto;

/** How deals are asked for: the last ones, or those after a time. */
public enum RequestType {
    COUNT(1), TIME(2);

    private final short value;

    RequestType(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
