package com.elveza.service.hk.trade.request;

/** The account's total assets in a currency: the fund info query under the HK/US entry's name. */
public class TotalFundRequest extends HkFundInfoRequest {
    public TotalFundRequest(String fundId, String currency) {
        super(fundId, currency);
    }
}
