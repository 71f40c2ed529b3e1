package com.elveza.android.sdk.net.socket.protocol.p5501.dto;

/** Whether a reply replaces what the client holds. */
public enum ClearFlag {
    NO(0), CLEAR(1);

    private final short value;

    ClearFlag(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
