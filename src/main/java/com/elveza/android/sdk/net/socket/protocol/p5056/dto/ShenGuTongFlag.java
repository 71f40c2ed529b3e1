package com.elveza.android.sdk.net.socket.protocol.p5056.dto;

/** Whether a Shenzhen stock is in the Shenzhen-Hong Kong connect. */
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
