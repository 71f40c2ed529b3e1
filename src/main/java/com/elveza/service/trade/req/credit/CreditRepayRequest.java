package com.elveza.service.trade.req.credit;

/**
 * A credit entrust (1201): nine values, the eighth the trade type ({@code CreditTradeType}); the
 * others by kind, e.g. for a direct stock repayment: mode, contract, holder, code, price kind,
 * quantity, "0", type, reserved.
 */
public class CreditRepayRequest extends TradeRequestBuilder {

    public CreditRepayRequest(String v0, String v1, String v2, String v3, String v4, String v5, String v6,
                              String type, String v8) {
        super((short) 1201, v0, v1, v2, v3, v4, v5, v6, type, v8);
    }
}
