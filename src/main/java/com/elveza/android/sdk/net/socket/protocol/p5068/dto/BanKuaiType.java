/*
 * Names a sector kind with short codes 1 to 3, one above each ordinal: TRADE has ordinal 0 and
 * code 1.
 */
package com.elveza.android.sdk.net.socket.protocol.p5068.dto;

/** The kind of a sector. */
public enum BanKuaiType {
    TRADE(1), CONCEPT(2), AREA(3);

    private final short value;

    BanKuaiType(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
