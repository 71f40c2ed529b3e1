package com.elveza.android.sdk.net.socket.protocol.p5025.dto;

/** Whether an order is a big one. */
public enum BigFlag {
    NO(0), YES(1);

    private final short value;

    BigFlag(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
