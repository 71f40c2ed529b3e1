package com.elveza.android.common.presenter;

import com.elveza.service.trade.bean.quote.StockGroupPriceData;

/** What the HK/US buy page asks its presenter, besides the HK presenter's own ({@link TradePresenter}). */
public interface IHkBuyPresenter extends TradePresenter {

    /** Checks the order's inputs; a complete one is confirmed (see IHkBuyView). */
    void checkAndSubmit(String stockCode, String price, String amount, StockGroupPriceData grid);

    /** The parts (1/ratio) of what the cash (cash) or the cash and financing may buy. */
    String[] getAmountOptions(int[] ratios, boolean cash);

    void loadQuote(String stockCode);

    void queryMaxNumber(String stockAccount, String price, String stockCode, String stockName, String orderType, String extra);

    /** Whether a quantity needs the financing (more than the cash buys, within the financing). */
    boolean isUsingFinancing(String amount);

    void loadStockInfo(String marketType, String stockCode, String tradeType, String accountId, String level);
}
