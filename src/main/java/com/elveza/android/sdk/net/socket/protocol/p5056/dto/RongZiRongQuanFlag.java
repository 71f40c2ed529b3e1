package com.elveza.android.sdk.net.socket.protocol.p5056.dto;

/** Whether a stock is open to margin trading. */
public enum RongZiRongQuanFlag {
    NON_RZRQ(0), RZRQ(1);

    private final short value;

    RongZiRongQuanFlag(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
