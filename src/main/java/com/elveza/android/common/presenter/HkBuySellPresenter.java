package com.elveza.android.common.presenter;

import com.elveza.android.common.view.TradeBaseView;
import com.elveza.android.common.view.TradeView2;
import com.elveza.android.trade.R;

/**
 * The HK/US quick panel's presenter: a stock's trade data, then what may be bought (the cash's
 * and the margin's quantity at the price) or sold (the holding's quantity that may be sold), the
 * order's checks and the order itself. Quantities are cut to the stock's lot.
 */
public class HkBuySellPresenter extends HkTradeBasePresenter {

    private final boolean buy;

    public HkBuySellPresenter(TradeView2 view, TradeBaseView baseView, boolean buy) {
        super(view, baseView);
        this.buy = buy;
        createHelper(null);
    }

    /** The sell page's presenter of a market (HK or US; the account signed in trades it). */
    public HkBuySellPresenter(TradeView2 view, TradeBaseView baseView, String market) {
        this(view, baseView, false);
    }

    @Override
    protected void createHelper(String accountId) {
        presenterHelper = buy ? new AmountCalculator() : new SellAmountCalculator();
    }

    @Override
    protected int getAmountHintResId() {
        return buy ? R.string.hk_trade_buy_amount_empty : R.string.hk_trade_sell_amount_empty;
    }

    /** What may be traded at a price: the cash and margin quantities of a buy, the holding of a sell. */
    public void queryAvailable(String stockCode, String price) {
        if (stockInfo != null) {
            unit = stockInfo.getmMrdw();
        }
        if (buy) {
            queryBuySellCount("", stockCode, price, "B", "", false);
        } else {
            queryPosition("", "", stockCode, "S", "", false);
        }
    }

    @Override
    public void queryMaxCount(String stockAccount, String price, String stockCode, String stockName, String orderType, String market) {
        queryAvailable(stockCode, price);
    }

    /** The order of the panel (B or S) of a quantity at a price, of the order type (wtsx) given. */
    public void placeOrder(String stockCode, String price, String amount, String orderType) {
        submitEntrust("", stockCode, price, buy ? "B" : "S", amount, orderType);
    }
}
