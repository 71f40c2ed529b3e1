package com.elveza.android.sdk.net.socket.protocol.p5501.dto;

/** Whether the minutes of the day are asked for too. */
public enum DataType {
    Nothing(0), Rtmin(1);

    private final short value;

    DataType(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
