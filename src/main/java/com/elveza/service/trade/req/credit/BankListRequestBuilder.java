package com.elveza.service.trade.req.credit;

/** The credit account's assets and debts (1204) in a currency. */
public class BankListRequestBuilder extends TradeRequestBuilder {

    public BankListRequestBuilder(String currency) {
        super((short) 1204, currency);
    }
}
