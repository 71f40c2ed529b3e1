package com.elveza.service.hk.trade.request;

/** A buy (B) or sell (S) order: code, price, quantity, entrust kind and order type (wtsx). */
public class EntrustRequest extends BaseRequest {
    public EntrustRequest(String stockCode, String stockName, String price, String direction, String entrustKind,
                          String orderType, String quantity) {
        put("zqdm", stockCode);
        put("zqmc", stockName);
        put("wtjg", price);
        put("mmfx", direction);
        put("wtlx", entrustKind);
        put("wtsx", orderType);
        put("wtsl", quantity);
    }
}
