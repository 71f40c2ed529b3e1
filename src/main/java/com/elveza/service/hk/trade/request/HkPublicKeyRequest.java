package com.elveza.service.hk.trade.request;

/** The server's public key that the login password is encrypted with. */
public class HkPublicKeyRequest extends HkTradeRequest {
    public HkPublicKeyRequest(String deviceId) {
        put("deviceId", deviceId);
    }
}
