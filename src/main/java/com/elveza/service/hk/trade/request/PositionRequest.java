package com.elveza.service.hk.trade.request;

/** The account's holdings, of one stock when a code is set. */
public class PositionRequest extends BaseRequest {
    public void setFundId(String fundId) {
        put("zjzh", fundId);
    }
}
