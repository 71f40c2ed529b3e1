package com.elveza.android.trade.network;

import com.elveza.android.decode.RsaUtils;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.service.trade.codec.TextEncoder;
import com.elveza.service.trade.common.TradeRule;

import java.security.SecureRandom;

/**
 * Makes a fresh DES key and packs it, encrypted with the server's RSA public key, for the key
 * exchange (message 97): a 512-byte field holding the Base64 of the encrypted key.
 */
public class ExchangeDesKeyCommand {

    private final byte[] desKey = new byte[8];

    public ExchangeDesKeyCommand() {
        new SecureRandom().nextBytes(desKey);
    }

    public byte[] getDesKey() {
        return desKey;
    }

    public TradeRequest createRequest() {
        TradeRequest request = new TradeRequest(97);
        String encrypted = TextEncoder.ByteEncoder.encode(
                RsaUtils.encryptByPublicKey(desKey, RsaUtils.getInstance().getRsaPubKey()));
        try {
            request.writeBytes(TradeRule.fillBytes(512, encrypted));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }
}
