package com.elveza.service.trade.req.credit;

/**
 * A direct cash repayment (1203): currency, amount, fund password, repay mode, a reserved value,
 * the contract's entrust date and number (empty for all contracts, by due date).
 */
public class HyRepayRequestBuilder extends TradeRequestBuilder {

    public HyRepayRequestBuilder(String currency, String amount, String password, String mode, String reserved,
                                 String date, String contract) {
        super((short) 1203, currency, amount, password, mode, reserved, date, contract);
    }
}
