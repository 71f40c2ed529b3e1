/*
 * Grades a permission with short codes 0 to 4; each code equals its constant's ordinal, from NONE
 * at 0 to LEVEL_4 at 4.
 */
package com.elveza.android.sdk.net.socket.protocol.p5065.dto;

/** A permission level. */
public enum Permission {
    NONE(0), LEVEL_1(1), LEVEL_2(2), LEVEL_3(3), LEVEL_4(4);

    private final short value;

    Permission(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
