package com.elveza.android.trade.network;

import com.elveza.android.trade.model.TradeRequest;

/**
 * Asks the trade server for its RSA public key (an empty packet of the given message type).
 */
public class RsaPubKeyCommand {

    private final short msgId;

    public RsaPubKeyCommand(short msgId) {
        this.msgId = msgId;
    }

    public TradeRequest createRequest() {
        return new TradeRequest(msgId);
    }
}
