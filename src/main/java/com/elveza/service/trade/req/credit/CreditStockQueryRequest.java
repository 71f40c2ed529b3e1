package com.elveza.service.trade.req.credit;

/**
 * What may be traded of a stock in a credit trade kind (1302): code, name or quantity text,
 * price kind, mode, type, and for an entrust to change its market and kind.
 */
public class CreditStockQueryRequest extends TradeRequestBuilder {

    public CreditStockQueryRequest(String code, String name, String priceType, String mode, String type) {
        super((short) 1302, code, name, priceType, mode, type);
    }

    public CreditStockQueryRequest(String code, String name, String priceType, String mode, String type,
                                   String market, String kind) {
        super((short) 1302, code, name, priceType, mode, type, market, kind);
    }
}
