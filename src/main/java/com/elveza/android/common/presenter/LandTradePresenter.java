package com.elveza.android.common.presenter;

import android.text.TextUtils;

import com.elveza.android.common.view.InputTipsView;
import com.elveza.android.common.view.TradeView;
import com.elveza.android.trade.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The inputs of a quick trade panel: the price stepped by one unit of its last decimal, the
 * amount stepped by a lot, the amount as a part of what may be entrusted, and the tips when the
 * price leaves the day's limits or the amount passes what may be entrusted. The panel tells it
 * what may be entrusted ({@link #setAvailableAmount}); it answers through the panel's
 * {@link TradeView} (fillPrice, fillAmount) and {@link InputTipsView}.
 */
public class LandTradePresenter {

    private TradeView view;
    private InputTipsView tipsView;
    private final boolean buy;
    private final int lot;
    private long availableAmount = -1;

    /** A presenter of a buy panel (buy true) or a sell panel, stepping amounts by lots of the size given. */
    public LandTradePresenter(TradeView view, InputTipsView tipsView, boolean buy, int lot) {
        this.view = view;
        this.tipsView = tipsView;
        this.buy = buy;
        this.lot = lot <= 0 ? 100 : lot;
    }

    public LandTradePresenter(TradeView view, InputTipsView tipsView, boolean buy) {
        this(view, tipsView, buy, 100);
    }

    /** A presenter made before its panel, which {@link #setView} and {@link #setViews} give. */
    protected LandTradePresenter() {
        this(null, null, true);
    }

    /** The panel that shows the inputs' tips (the credit quick panels give themselves so). */
    public void setView(InputTipsView tipsView) {
        this.tipsView = tipsView;
    }

    protected void setViews(TradeView view, InputTipsView tipsView) {
        this.view = view;
        this.tipsView = tipsView;
    }

    /** Whether the panel buys; a presenter that learns its side later answers it itself. */
    protected boolean isBuy() {
        return buy;
    }

    /** The lot amounts step by; a presenter that learns the stock's lot answers it itself. */
    protected int getLot() {
        return lot;
    }

    /** The order types of a stock are to be picked; a presenter whose panel offers them shows them. */
    public void selectOrderType(com.elveza.stock.bean.Stock stock) {
    }

    /** What may be entrusted, as the trade server said ("" or not a number: unknown). */
    public void setAvailableAmount(String amount) {
        try {
            availableAmount = TextUtils.isEmpty(amount) ? -1 : new BigDecimal(amount.trim()).longValue();
        } catch (NumberFormatException e) {
            availableAmount = -1;
        }
    }

    public long getAvailableAmount() {
        return availableAmount;
    }

    public void increasePrice(String price, int decimals) {
        stepPrice(price, decimals, 1);
    }

    public void decreasePrice(String price, int decimals) {
        stepPrice(price, decimals, -1);
    }

    public void addPrice(String price, int decimals) {
        increasePrice(price, decimals);
    }

    public void minusPrice(String price, int decimals) {
        decreasePrice(price, decimals);
    }

    private void stepPrice(String price, int decimals, int direction) {
        BigDecimal value = number(price);
        if (value == null) {
            return;
        }
        BigDecimal next = value.add(BigDecimal.ONE.movePointLeft(Math.max(decimals, 0)).multiply(BigDecimal.valueOf(direction)));
        if (next.signum() > 0) {
            view.fillPrice(next.setScale(Math.max(decimals, 0), RoundingMode.HALF_UP).toPlainString());
        }
    }

    public void increaseAmount(String amount) {
        stepAmount(amount, 1);
    }

    public void decreaseAmount(String amount) {
        stepAmount(amount, -1);
    }

    public void addAmount(String amount) {
        increaseAmount(amount);
    }

    public void minusAmount(String amount) {
        decreaseAmount(amount);
    }

    private void stepAmount(String amount, int direction) {
        BigDecimal value = number(amount);
        long current = value == null ? 0 : value.longValue();
        int lot = getLot();
        long next = Math.max(0, current / lot * lot + direction * lot);
        if (direction < 0 && current % lot != 0) {
            next = current / lot * lot;
        }
        view.fillAmount(next == 0 ? "" : String.valueOf(next));
    }

    /**
     * The amount as a part of what may be entrusted: all of it (divisor 1, a sell keeps odd lots)
     * or a half, a third, a quarter in whole lots.
     */
    public void fillAmountByRatio(int divisor) {
        if (availableAmount <= 0 || divisor <= 0) {
            return;
        }
        int lot = getLot();
        long amount = divisor == 1 && !isBuy() ? availableAmount : availableAmount / divisor / lot * lot;
        view.fillAmount(amount <= 0 ? "" : String.valueOf(amount));
    }

    public void setPositionRatio(int divisor) {
        fillAmountByRatio(divisor);
    }

    public void calculatePositionAmount(int divisor) {
        fillAmountByRatio(divisor);
    }

    /** The same, as the credit quick panels say it. */
    public void calculateAmount(int divisor) {
        fillAmountByRatio(divisor);
    }

    /** Tells when a price is above the day's highest or below its lowest. */
    public void checkPriceRange(String price, String limitUp, String limitDown) {
        BigDecimal value = number(price);
        BigDecimal up = number(limitUp);
        BigDecimal down = number(limitDown);
        if (value != null && up != null && up.signum() > 0 && value.compareTo(up) > 0) {
            tipsView.showPriceTips(isBuy() ? R.string.trade_buy_price_big_limit_up : R.string.trade_sell_price_big_limit_up);
        } else if (value != null && down != null && down.signum() > 0 && value.compareTo(down) < 0) {
            tipsView.showPriceTips(isBuy() ? R.string.trade_buy_price_small_limit_down : R.string.trade_sell_price_small_limit_down);
        } else {
            tipsView.dismissPriceTips();
        }
    }

    public void checkPrice(String price, String limitUp, String limitDown) {
        checkPriceRange(price, limitUp, limitDown);
    }

    /** Tells when an amount passes what may be entrusted. */
    public void onAmountInput(String amount) {
        BigDecimal value = number(amount);
        if (value != null && availableAmount >= 0 && value.longValue() > availableAmount) {
            tipsView.showAmountTips(isBuy() ? R.string.trade_stocknum_buy_exceed_max_message
                    : R.string.trade_stocknum_sell_exceed_max_message);
        } else {
            tipsView.dismissAmountTips();
        }
    }

    public void onAmountChanged(String amount) {
        onAmountInput(amount);
    }

    public void onAmountTextChanged(String amount) {
        onAmountInput(amount);
    }

    /** The same, as the credit quick panels say it. */
    public void checkAmount(String amount) {
        onAmountInput(amount);
    }

    public void release() {
        availableAmount = -1;
    }

    public void destroy() {
        release();
    }

    /** The same as {@link #release}, as the HK quick panels say it. */
    public void cancelPolling() {
        release();
    }

    /** An order was answered: what may be entrusted is asked again. */
    public void onEntrustFinished() {
        availableAmount = -1;
    }

    /** Asks the panel to offer the order types. */
    public void showOrderType(com.elveza.stock.bean.Stock stock) {
        view.onOrderAttrClick(null);
    }

    /** The same, as the credit quick panels say it. */
    public void showTradeTypeDialog(com.elveza.stock.bean.Stock stock) {
        showOrderType(stock);
    }

    private static BigDecimal number(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
