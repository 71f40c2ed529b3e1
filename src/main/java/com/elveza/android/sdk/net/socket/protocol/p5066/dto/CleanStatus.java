package com.elveza.android.sdk.net.socket.protocol.p5066.dto;

/** Whether a reply replaces what the client holds. */
public enum CleanStatus {
    NO(0), YES(1);

    private final short value;

    CleanStatus(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
