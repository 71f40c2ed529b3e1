package com.elveza.android.common.presenter;

import com.elveza.android.common.view.TradeView;
import com.elveza.android.trade.widget.EntrustTypeDialog;
import com.elveza.stock.bean.Stock;

/**
 * The entrust of a trade page: what may be entrusted for the stock and price, and the entrust
 * itself.
 */
public interface TradeOrderPresenter {
    void attachView(TradeView view);

    void setView(TradeView view);

    void setEntrustType(EntrustTypeDialog.EntrustTypeDict entrustType);

    /** Whether the entrust type is a limit order (it takes a price). */
    boolean isLimitPrice();

    boolean isNoticeSuppressed();

    boolean shouldSkipFundNotice();

    String getExpectedInterest();

    String getInterestFlag();

    String getSettlementPrice(String price);

    boolean canQueryAvailable();

    void cancelQuery();

    void loadStockData(String stockCode, String stockName, String price);

    void queryStock(Stock stock);

    void queryStockInfo(String stockCode);

    void queryQuote(String stockCode, String stockName, String price, String market, String lastPrice, String prevClose);

    void queryMaxAmount(String stockCode, String price, String count);

    void requestMaxAmount(String stockCode);

    void queryAvailableAmount(String stockCode, String stockName, String price, String market, String lastPrice,
                              String prevClose);

    void queryAvailableAssets(String currency);

    void loadTradeInfo(String stockCode, String stockName, String price, String market, String lastPrice,
                       String prevClose);

    void validateInput(String stockCode, String price, String entrustAmount);

    void submitEntrust(String stockCode, String price, String amount);

    void submitEntrust(String stockCode, String price, String amount, String market);
}
