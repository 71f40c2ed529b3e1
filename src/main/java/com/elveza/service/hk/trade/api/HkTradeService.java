package com.elveza.service.hk.trade.api;

import com.elveza.service.hk.trade.request.HkTradeRequest;

/** The HK trade requests the asset pages send: the account's assets, answered as type 13. */
public class HkTradeService {

    private static final HkTradeService INSTANCE = new HkTradeService();

    public static HkTradeService getInstance() {
        return INSTANCE;
    }

    public HkTradeApi.Call sendRequest(String server, HkTradeRequest request) {
        return HkTradeApi.getInstance().queryFundInfo(server, request);
    }
}
