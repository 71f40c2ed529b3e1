/*
 * Maps the HK/US buy page's interface calls onto the HK buy-sell presenter, fixed to the buy side.
 * Each page method forwards to one inherited call; for example, loadQuote goes to queryUsableMoney
 * and queryMaxNumber goes to queryAvailable. The trade code given to the constructor is not kept.
 */
package com.elveza.android.common.presenter;

import com.elveza.android.common.view.IHkBuyView;
import com.elveza.android.common.view.TradeBaseView;
import com.elveza.android.common.view.TradeView;
import com.elveza.service.trade.bean.quote.StockGroupPriceData;
import com.elveza.stock.bean.Stock;

/**
 * The HK/US buy page's presenter: the HK buy presenter under the page's names. It is also the
 * page's {@link TradeOrderPresenter}, which the page asks for the stock picked.
 */
public class HkBuyPresenter extends HkBuySellPresenter implements IHkBuyPresenter, TradeOrderPresenter {

    public HkBuyPresenter(IHkBuyView view, TradeBaseView baseView, String tradeCode) {
        // Passing true makes the inherited presenter a buy presenter, so it builds an
        // AmountCalculator and queries what may be bought with side B.
        super(view, baseView, true);
    }

    @Override
    public void setView(TradeView view) {
    }

    @Override
    public void queryStock(Stock stock) {
        // Only the stock's code is passed on; the market, trade type, account and level go as
        // empty strings.
        loadStockInfo("", stock.getCode(), "", "", "");
    }

    @Override
    public void resetInput() {
        reset();
    }

    @Override
    public void checkAndSubmit(String stockCode, String price, String amount, StockGroupPriceData grid) {
        checkOrder(stockCode, price, amount, grid);
    }

    @Override
    public String[] getAmountOptions(int[] ratios, boolean cash) {
        return getRatioQuantities(ratios, cash);
    }

    @Override
    public void loadQuote(String stockCode) {
        queryUsableMoney(stockCode);
    }

    @Override
    public void queryMaxNumber(String stockAccount, String price, String stockCode, String stockName, String orderType, String extra) {
        // Only the code and the price reach queryAvailable; the account, name, order type and
        // extra are dropped.
        queryAvailable(stockCode, price);
    }

    @Override
    public boolean isUsingFinancing(String amount) {
        return isQuantityValid(amount);
    }

    @Override
    public void loadStockInfo(String marketType, String stockCode, String tradeType, String accountId, String level) {
        queryStockInfo(marketType, stockCode, tradeType, accountId, level);
    }
}
