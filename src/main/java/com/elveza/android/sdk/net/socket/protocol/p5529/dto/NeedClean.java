package com.elveza.android.sdk.net.socket.protocol.p5529.dto;

/** Whether a reply replaces what the client holds. */
public enum NeedClean {
    NO(0), YES(1);

    private final short value;

    NeedClean(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
