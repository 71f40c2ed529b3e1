package com.elveza.android.sdk.net.socket.protocol.p5065.dto;

/** A permission request, or its activation. */
public enum RequestType {
    REQUEST(1), ACTIVATE(2);

    private final short value;

    RequestType(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
