/*
 * Adds the calls a credit order page needs on top of the quick panel's order calls. These cover
 * binding the view and the stock, checking inputs, querying positions, debts and assets, stepping
 * the price, splitting quantities by ratio, searching stocks, and masking accounts.
 */
package com.elveza.android.common.presenter;

import com.elveza.android.common.view.CreditTradeView;
import com.elveza.android.trade.widget.EditTextStockQueryNew;

import java.util.ArrayList;

/** What a credit order page asks of its presenter (and a credit quick panel: {@link OrderPresenter}). */
public interface CreditTradeContract extends OrderPresenter {

    void setView(CreditTradeView view);

    void checkOrderInput(String code, String price, String quantity);

    void clearPending();

    void setStockInfo(String stockHolder, String stockMarket, String stockType);

    /**
     * Takes the paging values (direction, start, count) as strings, together with the stock code
     * and three filters that are passed along under their own names.
     */
    void queryCreditPosition(String direction, String start, String count, String code, String zcf,
                             String lxybczh, String qybgol);

    void queryDebt(String type, String zhlxCode);

    void queryCurrencyAssets();

    void checkAvailableAmount(String quantity);

    void calculateMaxQuantity(String price);

    void stepPriceUp(String price, int steps);

    void stepPriceDown(String price, int steps);

    void calcQuantityByRatio(int ratio);

    void unregisterListener();

    ArrayList<EditTextStockQueryNew.StockSearchResult> searchStock(String key);

    boolean isFjjjAuthenticated();

    String getMaskedAccountFor(String market);
}
