/*
 * Stores six fields under the server's keys through put, which turns nulls into empty strings;
 * toJson later copies them into one JSON object.
 */
package com.elveza.service.hk.trade.request;

/** Revokes an order by its number. */
public class RevokeEntrustRequest extends HkTradeRequest {
    public RevokeEntrustRequest(String userId, String entrustNo, String price, String quantity, String entrustKind,
                                String stockCode) {
        put("userId", userId);
        put("wtbh", entrustNo);
        put("wtjg", price);
        put("wtsl", quantity);
        put("wtlx", entrustKind);
        put("zqdm", stockCode);
    }
}
