package com.elveza.android.sdk.net.socket.protocol.p5506.dto;

/** What a code-table change does: add or update a row, or delete it. */
public enum ActionType {
    UPSERT(0), DELETE(1);

    private final short value;

    ActionType(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
