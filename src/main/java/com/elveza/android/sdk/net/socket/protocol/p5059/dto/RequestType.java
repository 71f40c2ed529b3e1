package com.elveza.android.sdk.net.socket.protocol.p5059.dto;

/** Which stocks a list asks for. */
public enum RequestType {
    T3_SELF_STOCK(3);

    private final short value;

    RequestType(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
