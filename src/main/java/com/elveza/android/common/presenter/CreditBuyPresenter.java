/*
 * Supplies the buy-side settings to the base entrust presenter: buy hint and exceed-max message
 * resources, a unit read from availableInfo, a price check and a BuyHelper as the helper. Each
 * quote change pushes the quote's new price into the entrust view.
 */
package com.elveza.android.common.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.elveza.android.common.fragment.BuySellBaseFragment;
import com.elveza.android.common.view.TradeInputView;
import com.elveza.android.common.view.TradeView2;
import com.elveza.android.trade.R;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.service.trade.bean.quote.StockGroupPriceData;
import com.elveza.service.trade.response.quote.QuoteResponse;

public class CreditBuyPresenter extends BaseEntrustPresenter {

    public CreditBuyPresenter(Context ctx, TradeView2 view,
                              TradeInputView bis, String type) {
        super(ctx, view, bis);
        // The type is passed in as stockNo, but the override below ignores it, so every instance
        // gets a fresh BuyHelper whatever type it was built with.
        initHelper(type);
    }

    /** The HK connect buy page's presenter, on the page's price and amount inputs. */
    public CreditBuyPresenter(Context ctx, TradeView2 view, BuySellBaseFragment page, String type) {
        this(ctx, view, page.getInputView(), type);
    }

    @NonNull
    @Override
    protected int getExceedMaxMessageId() {
        return R.string.trade_stocknum_exceed_max_message;
    }

    @Override
    protected String getUnit() {
        // Returns "" until availableInfo has been set, so callers never get a null unit from here.
        return availableInfo == null ? "" : availableInfo.getmMrdw();
    }

    @Override
    protected int getPriceHintId() {
        return R.string.trade_input_buy_price;
    }

    @Override
    protected int getAmountHintId() {
        return R.string.trade_input_buy_amount;
    }

    @Override
    protected boolean isPriceValid(StockGroupPriceData priceData) {
        // A null price record counts as invalid; otherwise the result is BigDecimalUtils.isRateUp
        // applied to the sell-one price and the latest price.
        return priceData != null ? BigDecimalUtils.isRateUp(
                priceData.getSellOne(), priceData.getStrNewPrice()) : false;
    }

    @Override
    protected void initHelper(String stockNo) {
        helper = new BuyHelper();
    }

    @Override
    protected void onQuoteChanged(QuoteResponse quote) {
        // The new price goes through BigDecimalUtils.roundDown with 4 before it reaches the view.
        entrustView.setPrice(BigDecimalUtils.roundDown(quote.getNewPrice(), 4));
    }
}
