package com.elveza.service.trade.req.credit;

import com.elveza.android.trade.model.TradeRequest;
import com.elveza.service.trade.req.AbstractTradeReq;

/**
 * A credit (margin) account request of a message type and its values. Body after the header:
 * value count (int), then each value in 64 bytes. By message: 1204 assets (currency), 1224
 * holdings' value and profit, 1225 the banks, 1226 a transfer (direction "0" bank to account or
 * "1" account to bank, bank, currency, amount, fund password, bank password), 1227 the fund flow
 * (start, end, currency, cursor, page size), 1228 a bank balance (bank, currency, fund password,
 * bank password), 1229 the day's transfers (currency), 1303 the credit state.
 */
public class TradeRequestBuilder extends AbstractTradeReq {

    private final String[] values;

    public TradeRequestBuilder(short type, Object... values) {
        this.type = type;
        this.values = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            this.values[i] = values[i] == null ? "" : String.valueOf(values[i]);
        }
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

    public TradeRequest toRequest() {
        return build();
    }
}
