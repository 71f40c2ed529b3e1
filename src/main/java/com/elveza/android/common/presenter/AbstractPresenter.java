package com.elveza.android.common.presenter;

import com.elveza.android.common.view.TradeBaseView;
import com.elveza.android.trade.R;
import com.elveza.android.trade.util.BigDecimalUtils;

/**
 * What the HK buy and sell presenters share: the page's inputs view, the quantity that may be
 * entrusted, the lot the quantities are cut to, and the tips of a too large quantity and an empty
 * price.
 */
public abstract class AbstractPresenter {

    protected TradeBaseView baseView;
    /** The quantity that may be bought or sold ("" while unknown). */
    protected String availableQty = "";
    /** The stock's lot ("" for one share). */
    protected String unit = "";

    public void setBaseView(TradeBaseView baseView) {
        this.baseView = baseView;
    }

    protected String getUnitText() {
        return unit;
    }

    /** Whether a quantity is above the maximum (false when either is no number). */
    protected boolean isExceeded(String quantity, String max) {
        try {
            return BigDecimalUtils.compare(quantity, max) > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    protected int getSellExceedMsgResId() {
        return R.string.hk_trade_amount_exceed;
    }

    protected int getPriceHintResId() {
        return R.string.hk_trade_price_empty;
    }
}
