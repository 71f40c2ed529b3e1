package com.elveza.service.hk.trade.request;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the HK/US trade server: its named fields, sent as one JSON object, with the market
 * (HK or US) it is for.
 */
public class HkTradeRequest {

    protected final Map<String, String> params = new LinkedHashMap<String, String>();

    protected void put(String name, String value) {
        params.put(name, value == null ? "" : value);
    }

    public void setMarketCode(String marketCode) {
        put("marketCode", marketCode);
    }

    public void setAccountId(String accountId) {
        put("accountId", accountId);
    }

    public void setStockCode(String stockCode) {
        put("zqdm", stockCode);
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                o.put(e.getKey(), e.getValue());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
