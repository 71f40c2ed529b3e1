package com.elveza.android.stockdetail.util;

import com.elveza.stock.bean.Stock;

import java.util.LinkedHashMap;

/**
 * The market index that goes with a stock, by the board the stock trades on: Shanghai stocks
 * go with the Shanghai composite, Shenzhen main-board stocks with the Shenzhen component,
 * ChiNext stocks with the ChiNext index and SME-board stocks with the SME index. Any other stock
 * is of type 0: the quote server names its index, which is kept by {@link #saveStock}.
 */
public class StockTypeHelper {

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_SH = 1;
    public static final int TYPE_SZ = 2;
    public static final int TYPE_CYB = 3;
    public static final int TYPE_ZXB = 4;

    private static final Stock SH_INDEX = new Stock("SH000001", "上证指数");
    private static final Stock SZ_INDEX = new Stock("SZ399001", "深证成指");
    private static final Stock CYB_INDEX = new Stock("SZ399006", "创业板指");
    private static final Stock ZXB_INDEX = new Stock("SZ399005", "中小板指");

    /** The index that the quote server last named for a stock of type 0. */
    private static Stock savedIndex;

    public static int getStockType(Stock stock) {
        if (stock == null || stock.getStockNum() == null) {
            return TYPE_UNKNOWN;
        }
        String market = stock.getStockMarketStr();
        String code = stock.getCode();
        if ("SH".equals(market)) {
            return TYPE_SH;
        }
        if ("SZ".equals(market)) {
            if (code.startsWith("30") || code.equals("399006")) {
                return TYPE_CYB;
            }
            if (code.startsWith("002") || code.equals("399005")) {
                return TYPE_ZXB;
            }
            return TYPE_SZ;
        }
        return TYPE_UNKNOWN;
    }

    /** The index of the type; for type 0 the one the quote server named, or null. */
    public static Stock getStockByType(int type) {
        switch (type) {
            case TYPE_SH:
                return SH_INDEX;
            case TYPE_SZ:
                return SZ_INDEX;
            case TYPE_CYB:
                return CYB_INDEX;
            case TYPE_ZXB:
                return ZXB_INDEX;
            default:
                return savedIndex;
        }
    }

    /** Keeps the index that the quote server named for a stock of type 0. */
    public static void saveStock(Stock index) {
        if (index != null && index.getStockNum() != null) {
            savedIndex = index;
        }
    }

    /**
     * The indexes to compare or overlay a stock of the type with, by name: the three main ones,
     * then the stock's own index under "行业指数" when it is none of them.
     */
    public static LinkedHashMap<String, Stock> getIndexMap(int type) {
        LinkedHashMap<String, Stock> map = new LinkedHashMap<>();
        for (Stock index : new Stock[]{SH_INDEX, SZ_INDEX, CYB_INDEX}) {
            map.put(index.getStockName(), index);
        }
        Stock own = getStockByType(type);
        if (own != null && !map.containsKey(own.getStockName())) {
            map.put("行业指数", own);
        }
        return map;
    }
}
