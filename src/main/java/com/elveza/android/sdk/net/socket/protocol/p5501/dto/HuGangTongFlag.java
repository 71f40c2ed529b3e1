package com.elveza.android.sdk.net.socket.protocol.p5501.dto;

/** Whether a Hong Kong stock is in the Shanghai connect. */
public enum HuGangTongFlag {
    NONE(0), HGT(1);

    private final short value;

    HuGangTongFlag(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
