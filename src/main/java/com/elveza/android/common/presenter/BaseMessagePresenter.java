package com.elveza.android.common.presenter;

import com.elveza.android.common.view.TradeBaseView;
import com.elveza.android.trade.R;
import com.elveza.android.trade.util.BigDecimalUtils;

/**
 * Base of the trade presenters that show messages from their checks on a {@link TradeBaseView}.
 */
public abstract class BaseMessagePresenter {

    protected final String tag = getClass().getSimpleName();
    protected TradeBaseView messageView;
    /** The quantity (or cash) the server says may be entrusted; "" until it is known. */
    protected String availableQuota = "";

    public void setMessageView(TradeBaseView messageView) {
        this.messageView = messageView;
    }

    /** Whether the entrust takes a price (a limit order does, a market order not). */
    protected boolean isPriceValid() {
        return true;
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
