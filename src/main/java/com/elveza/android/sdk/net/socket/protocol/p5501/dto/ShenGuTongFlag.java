package com.elveza.android.sdk.net.socket.protocol.p5501.dto;

/** Whether a Hong Kong stock is in the Shenzhen connect. */
public enum ShenGuTongFlag {
    NONE(0), SGT(1);

    private final short value;

    ShenGuTongFlag(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
