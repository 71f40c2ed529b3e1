/*
 * Reads a 5030 reply into one StockInfo of six fixed-width text fields, read in wire order.
 * Callers take the whole object or just its latest price.
 */
package com.elveza.service.trade.response.quote;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.hk.trade.bean.StockInfo;
import com.elveza.service.trade.response.CommonResponse;

/**
 * An HK connect stock's trade data (5030). After the common header: code 32, name 64, latest
 * price 32, currency 4, buy lot 32, sell lot 32.
 */
public class QuoteResponse extends CommonResponse {

    private StockInfo stockInfo;

    public QuoteResponse(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        // Each readText call consumes its width, so the order and widths here must match the
        // layout, or every later field shifts.
        stockInfo = new StockInfo();
        stockInfo.setmZqdm(dr.readText(32));
        stockInfo.setmZqmc(dr.readText(64));
        stockInfo.setmZxcj(dr.readText(32));
        stockInfo.setmHblx(dr.readText(4));
        stockInfo.setmMrdw(dr.readText(32));
        stockInfo.setmMcdw(dr.readText(32));
    }

    public StockInfo getStockInfo() {
        return stockInfo;
    }

    public String getNewPrice() {
        // Returns "" instead of null when no body has been read.
        return stockInfo == null ? "" : stockInfo.getmZxcj();
    }
}
