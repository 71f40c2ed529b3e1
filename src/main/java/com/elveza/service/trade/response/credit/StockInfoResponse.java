package com.elveza.service.trade.response.credit;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * What may be traded of a stock (1302): code 32, name 32, the quantity 32 and the contract 32
 * it goes to.
 */
public class StockInfoResponse extends CommonResponse {

    public String stockCode = "";
    public String stockName = "";
    private String quantity = "";
    private String hybh = "";

    public StockInfoResponse(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        stockCode = dr.readText(32);
        stockName = dr.readText(32);
        quantity = dr.readText(32);
        hybh = dr.readText(32);
    }

    public String getQuantity() {
        return quantity;
    }

    public String getHybh() {
        return hybh;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
