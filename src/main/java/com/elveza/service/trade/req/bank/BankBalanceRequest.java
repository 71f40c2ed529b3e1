package com.elveza.service.trade.req.bank;

import com.elveza.android.trade.model.TradeRequest;
import com.elveza.service.trade.req.AbstractTradeReq;

/**
 * The bank-transfer requests, by message: 401 the banks bound to the account; 402 a transfer
 * (direction "0" bank to account or "1" account to bank, bank, currency, amount, fund password,
 * bank password); 403 the day's transfers (currency, serial); 404 a bank balance (bank, currency,
 * fund password, bank password); 405 the banks of a currency; 2011 the fund flow between two
 * dates (start, end, cursor, page size).
 * Body after the header: value count (int), then each value in 64 bytes.
 */
public class BankBalanceRequest extends AbstractTradeReq {

    private final String[] values;

    public BankBalanceRequest(short type, String... values) {
        this.values = values;
        this.type = type;
    }

    public BankBalanceRequest(short type, String start, String end, int dwc, int pageSize) {
        this(type, start, end, String.valueOf(dwc), String.valueOf(pageSize));
    }

    @Override
    public TradeRequest buildRequest() {
        TradeRequest request = newRequest();
        request.writeInt(values.length);
        for (String value : values) {
            request.writeText(64, value);
        }
        return request;
    }
}
