/*
 * Gives the short code that CLIENT_TYPE carries; ANDROID, the only value, is 2.
 */
package com.elveza.android.sdk.net.socket.protocol.p6025.dto;

/** The client's platform. */
public enum ClientAgentType {
    ANDROID(2);

    private final short value;

    ClientAgentType(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
