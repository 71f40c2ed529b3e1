package com.elveza.android.news.navigation;

import com.elveza.stock.bean.Stock;

/**
 * Stock codes as the news services take them.
 */
public class StockCodeUtils {

    /** The stock's code without its market, as the stock news list asks for it. */
    public static String getSecurityCode(Stock stock) {
        return stock == null ? "" : stock.getCode();
    }
}
