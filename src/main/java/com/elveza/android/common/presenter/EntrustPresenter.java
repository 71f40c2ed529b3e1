/*
 * Lists what a trade page calls on its entrust presenter. These calls validate inputs, ask for a
 * quote or assets, and submit an order. They also show the maximum, buy and sell amounts for a
 * price and quantity, and react to a chosen stock. Stock search, the entrust type, authentication
 * and account formatting sit alongside these calls.
 */
package com.elveza.android.common.presenter;

import android.support.annotation.NonNull;

import com.elveza.android.common.view.TradeView;
import com.elveza.android.trade.widget.EditTextStockQueryNew;
import com.elveza.android.trade.widget.EntrustTypeDialog;
import com.elveza.stock.bean.Stock;

import java.util.ArrayList;

/**
 * The entrust flow of a trade page: checks the inputs, asks what may be entrusted, places the
 * entrust, and computes quantities and amounts from the inputs.
 */
public interface EntrustPresenter {
    void setView(TradeView view);

    void validateInput(String stockCode, String price, String entrustAmount);

    void requestQuote(String stockCode, String price, String entrustAmount, String exchangeType);

    void resetSubscribed();

    void setPendingOrder(String stockCode, String price, String quota);

    void submitOrder(String stockCode, String tradeType, String price, String exchangeType, String lastPrice,
                     String prevClose);

    void queryAssets(String exchangeType);

    void checkMaxAmount(String targetValue);

    void calcAmount(String entrustQuantity);

    void showBuyAmount(String price, int quantity);

    void showSellAmount(String price, int quantity);

    /**
     * The percent is a plain int; its meaning is left to the implementing presenter.
     */
    void showMaxVolume(int percent);

    void reset();

    void onStockSelected(Stock stock);

    void unregister();

    ArrayList<EditTextStockQueryNew.StockSearchResult> searchStocks(String key);

    void setEntrustType(EntrustTypeDialog.EntrustTypeDict entrustType);

    boolean hasAuthentication();

    String getMaskedAccount();

    /**
     * Callers must pass a non-null account, as the NonNull annotation marks.
     */
    String formatAccount(@NonNull String account);

    String getExtraInfo();
}
