/*
 * Names the permission a request asks for with short codes 1 to 8, one above each ordinal: HS_L2
 * has ordinal 0 and code 1.
 */
package com.elveza.android.sdk.net.socket.protocol.p5065.dto;

/** The permission a request asks for. */
public enum PermissionForRequest {
    HS_L2(1), HS_L2_PLUS(2), HK_L2(3), HS_L2_HK(4), HS_DECISION(5), HS_DECISION_HK(6), HS_MASTER(7), HS_MASTER_HK(8);

    private final short value;

    PermissionForRequest(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
