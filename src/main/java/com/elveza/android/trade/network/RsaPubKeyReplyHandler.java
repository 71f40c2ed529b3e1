package com.elveza.android.trade.network;

import com.elveza.android.decode.RsaUtils;
import com.elveza.service.trade.common.TradeRule;

/**
 * Takes the server's RSA public key from its reply (function id, length, the key's Base64 text)
 * and keeps it in {@link RsaUtils}.
 */
public class RsaPubKeyReplyHandler {

    public RsaPubKeyReplyHandler(TradeNetworkResponse response) {
        try {
            response.readShort();
            String key = TradeRule.toGbkString(response.readBytes(response.readShort())).trim();
            if (!key.isEmpty()) {
                RsaUtils.getInstance().setRsaPubKey(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
