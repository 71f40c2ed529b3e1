package com.elveza.android.sdk.net.socket.protocol.p5523.dto;

/** Whether a reply replaces what the client holds. */
public enum ClearLocal {
    NO(0), YES(1);

    private final short value;

    ClearLocal(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
