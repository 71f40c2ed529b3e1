package com.elveza.android.sdk.net.socket.protocol.nature.dto;

/** A coded value of the protocol. */
public enum PushType {
    REQUEST(1), PUSH_REQUEST(2);

    private final short value;

    PushType(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
