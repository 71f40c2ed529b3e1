package com.elveza.android.sdk.net.socket.protocol.p5056.dto;

/** The layer of a third-market stock. */
public enum SanBanLayerType {
    BASE(1), INNOVATE(2);

    private final short value;

    SanBanLayerType(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
