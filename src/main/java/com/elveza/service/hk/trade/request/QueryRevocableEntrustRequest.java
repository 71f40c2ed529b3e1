package com.elveza.service.hk.trade.request;

/** The orders of the day that may still be revoked, a page at a time. */
public class QueryRevocableEntrustRequest extends HkTradeRequest {
    public QueryRevocableEntrustRequest(String fundId, String userId, String stockCode, String direction,
                                        String pageSize, String page) {
        put("zjzh", fundId);
        put("userId", userId);
        put("zqdm", stockCode);
        put("mmfx", direction);
        put("count", pageSize);
        put("page", page);
    }
}
