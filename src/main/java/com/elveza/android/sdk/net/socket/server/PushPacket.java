package com.elveza.android.sdk.net.socket.server;

import com.elveza.android.sdk.net.socket.protocol.common.response.ProtocolResponse;

/** A packet that a quote server sends without a request: its protocol, header and encoded body. */
public class PushPacket {

    public final short protocol;
    public final ProtocolResponse header;
    public final byte[] body;

    public PushPacket(short protocol, ProtocolResponse header, byte[] body) {
        this.protocol = protocol;
        this.header = header;
        this.body = body;
    }

    @Override
    public String toString() {
        return "PushPacket[P" + protocol + ", " + header + ", " + (body == null ? 0 : body.length) + " bytes]";
    }
}
