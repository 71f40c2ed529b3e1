/*
 * Gives each outcome a byte code from -1 to 6; each code sits one below its ordinal, so FAILED has
 * ordinal 0 but code -1.
 */
package com.elveza.android.sdk.net.socket.protocol.p5065.dto;

/** The outcome of a permission request. */
public enum ResultCode {
    FAILED(-1), OK(0), KICKED(1), REPLACED(2), EXPIRED(3), INVALID(4), REFUSED(5), UNKNOWN(6);

    private final byte value;

    ResultCode(int value) {
        this.value = (byte) value;
    }

    public byte toValue() {
        return value;
    }
}
