/*
 * Supplies the sell-side parts of the entrust flow that BaseEntrustPresenter runs. It gives the
 * sell messages and input hints, the sell unit taken from the available info, and a price check
 * against the best bid. It also fills the price input from each new quote, rounded down to four
 * decimals.
 */
package com.elveza.android.common.presenter;

import android.content.Context;

import com.elveza.android.common.view.TradeInputView;
import com.elveza.android.common.view.TradeView2;
import com.elveza.android.trade.R;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.service.trade.bean.quote.StockGroupPriceData;
import com.elveza.service.trade.response.quote.QuoteResponse;

/**
 * Sell side of the entrust flow (the HK connect quick sell panel). The helper is always a
 * SellHelper.
 */
public class CreditSellPresenter extends BaseEntrustPresenter {

    public CreditSellPresenter(Context ctx, TradeView2 view, TradeInputView bis, String type) {
        super(ctx, view, bis);
        // Runs after the base constructor has returned, so the helper is ready before the caller
        // uses the presenter; this class's override does not read the type it is given.
        initHelper(type);
    }

    @Override
    protected int getExceedMaxMessageId() {
        return R.string.trade_stocknum_sell_exceed_max_message;
    }

    @Override
    protected String getUnit() {
        // Gives an empty unit until available info has been received, so the unit text does not
        // rest on a null object.
        return availableInfo == null ? "" : availableInfo.getmMcdw();
    }

    @Override
    protected int getPriceHintId() {
        return R.string.trade_input_sell_price;
    }

    @Override
    protected int getAmountHintId() {
        return R.string.trade_input_sell_amount;
    }

    /** As the buy side's check, on the best bid below the latest price. */
    @Override
    protected boolean isPriceValid(StockGroupPriceData priceData) {
        // Null quote data counts as invalid and never reaches the comparison in
        // BigDecimalUtils.isRateDown.
        return priceData != null && BigDecimalUtils.isRateDown(priceData.getBuyOne(), priceData.getStrNewPrice());
    }

    @Override
    protected void initHelper(String stockNo) {
        helper = new SellHelper();
    }

    @Override
    protected void onQuoteChanged(QuoteResponse quote) {
        // Each quote change overwrites the price input with the quote's latest price, rounded down
        // to four decimals.
        entrustView.setPrice(BigDecimalUtils.roundDown(quote.getNewPrice(), 4));
    }
}
