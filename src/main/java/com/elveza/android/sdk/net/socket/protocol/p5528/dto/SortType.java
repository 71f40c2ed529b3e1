package com.elveza.android.sdk.net.socket.protocol.p5528.dto;

/** The order of a sorted list. */
public enum SortType {
    ASC(1), DESC(2);

    private final short value;

    SortType(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
