package com.elveza.android.common.presenter;

import com.elveza.android.common.view.TradeView;
import com.elveza.android.trade.widget.EntrustTypeDialog;
import com.elveza.stock.bean.Stock;

/**
 * The entrust of a trade page: what may be entrusted for the stock and price, and the entrust
 * itself.
 */
public interface TradeOrderPresenter {
    default void attachView(TradeView view) { }

    default void setView(TradeView view) { }

    default void setEntrustType(EntrustTypeDialog.EntrustTypeDict entrustType) { }

    /** Whether the entrust type is a limit order (it takes a price). */
    default boolean isLimitPrice() { return false; }

    default boolean isNoticeSuppressed() { return false; }

    default boolean shouldSkipFundNotice() { return false; }

    default String getExpectedInterest() { return ""; }

    default String getInterestFlag() { return ""; }

    default String getSettlementPrice(String price) { return ""; }

    default boolean canQueryAvailable() { return false; }

    default void cancelQuery() { }

    /** Empties the inputs for a new entrust. */
    default void resetInput() { }

    default void loadStockData(String stockCode, String stockName, String price) { }

    default void queryStock(Stock stock) { }

    default void queryStockInfo(String stockCode) { }

    default void queryQuote(String stockCode, String stockName, String price, String market, String lastPrice, String prevClose) { }

    default void queryMaxAmount(String stockCode, String price, String count) { }

    default void requestMaxAmount(String stockCode) { }

    default void queryAvailableAmount(String stockCode, String stockName, String price, String market, String lastPrice,
                              String prevClose) { }

    default void queryAvailableAssets(String currency) { }

    default void loadTradeInfo(String stockCode, String stockName, String price, String market, String lastPrice,
                       String prevClose) { }

    default void validateInput(String stockCode, String price, String entrustAmount) { }

    default void submitEntrust(String stockCode, String price, String amount) { }

    default void submitEntrust(String stockCode, String price, String amount, String market) { }

    /** Puts a quantity (the HK connect sell page's kept one) in the amount input. */
    default void setEntrustNumber(int number) { }
}
