package com.elveza.android.trade.network;

/**
 * Reads the server's answer to the key exchange (function id, length, one status byte, 0 when
 * the key was taken).
 */
public class DesKeyReplyHandler {

    private boolean accepted;

    public DesKeyReplyHandler(TradeNetworkResponse response) {
        try {
            response.readShort();
            byte[] body = response.readBytes(response.readShort());
            accepted = body.length > 0 && body[0] == 0;
        } catch (Exception e) {
            accepted = false;
        }
    }

    public boolean isAccepted() {
        return accepted;
    }
}
