package com.elveza.android.sdk.net.socket.protocol.p5056.dto;

/** Whether a Shanghai stock is in the Shanghai-Hong Kong connect. */
public enum HuGuTongFlag {
    NONE(0), HGT(1);

    private final short value;

    HuGuTongFlag(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
