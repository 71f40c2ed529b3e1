package com.elveza.android.common.presenter;

import com.elveza.android.common.view.TradeBaseView;
import com.elveza.android.common.view.TradeInputView;
import com.elveza.android.trade.R;
import com.elveza.android.trade.util.BigDecimalUtils;

/**
 * Base of the trade presenters that show messages from their checks on a {@link TradeBaseView}.
 * Its price and amount inputs step and fill as a quick panel's ({@link LandTradePresenter}) once a
 * panel is given: the credit quick panels hold their presenter so.
 */
public abstract class BaseMessagePresenter extends LandTradePresenter {

    protected final String tag = getClass().getSimpleName();
    protected final String TAG = tag;
    protected TradeBaseView messageView;
    /** The message view as the credit presenters call it, when it takes their calls. */
    protected TradeInputView tradeView;
    /** The quantity (or cash) the server says may be entrusted; "" until it is known. */
    protected String availableQuota = "";
    /** The same, as the credit presenters keep it. */
    protected String availableAmount = "";

    public void setMessageView(TradeBaseView messageView) {
        this.messageView = messageView;
        this.tradeView = messageView instanceof TradeInputView ? (TradeInputView) messageView : null;
    }

    /** Whether the entrust takes a price (a limit order does, a market order not). */
    protected boolean isPriceValid() {
        return true;
    }

    /** Whether the order is at a limit price, as the credit presenters ask it. */
    public boolean isLimitPrice() {
        return isPriceValid();
    }

    protected int getPriceHintId() {
        return getPriceEmptyMessageId();
    }

    protected boolean exceedsMax(String input, String max) {
        return exceedsFunds(input, max);
    }

    protected int getPriceEmptyMessageId() {
        return R.string.trade_price_noempty_message;
    }

    protected int getExceedMaxMessageId() {
        return R.string.trade_stocknum_exceed_max_message;
    }

    /** Whether a quantity (or amount) is more than the maximum; an unknown maximum is no limit. */
    protected boolean exceedsFunds(String input, String max) {
        if (input == null || input.trim().isEmpty() || max == null || max.trim().isEmpty()) {
            return false;
        }
        try {
            return BigDecimalUtils.compare(input.trim(), max.trim()) > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
