/*
 * Puts the six login fields into the inherited parameter map under the server's keys; put stores
 * any null argument as an empty string.
 */
package com.elveza.service.hk.trade.request;

/** Signs an HK/US account in with its RSA-encrypted password. */
public class HkLoginRequest extends HkTradeRequest {
    public HkLoginRequest(String loginType, String account, String password, String timeout, String deviceId,
                          String verCode) {
        put("dllx", loginType);
        put("zjzh", account);
        put("password", password);
        put("timeout", timeout);
        put("deviceId", deviceId);
        put("yzm", verCode);
    }
}
