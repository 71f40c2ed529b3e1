package com.elveza.stock.selfstock.manager;

import com.elveza.stock.stockquery.StockDataBaseHelper;

/**
 * The name shown for a stock of a quote reply: the reply's name, trimmed; when it is missing or
 * invalid, the self-stock list's name, then the stock table's, then the code itself.
 */
public class SelfStockNameHelper {

    public static String formatName(String codeWithMarket, String name) {
        if (!SelfStockManager.isInvalidName(name)) {
            return name.trim();
        }
        String local = SelfStockManager.getInstance().getStockName(codeWithMarket, false, false);
        if (!SelfStockManager.isInvalidName(local)) {
            return local;
        }
        return StockDataBaseHelper.getInstance().queryNameByCode(codeWithMarket);
    }
}
