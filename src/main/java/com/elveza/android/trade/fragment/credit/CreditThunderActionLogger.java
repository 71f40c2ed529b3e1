/*
 * Turns a credit quick panel's user actions into log events. Each event id is the panel's prefix,
 * a dot and a fixed action word, sent through EMLogEvent.w with the panel's activity. The buy or
 * sell button logs the action word given at construction, so one class serves every panel. For
 * example, with prefix "fx.btn.rzrqguaranteebuy" and action "buy", logBuyClick sends
 * "fx.btn.rzrqguaranteebuy.buy".
 */
package com.elveza.android.trade.fragment.credit;

import android.app.Activity;

import com.elveza.android.logevent.EMLogEvent;

/**
 * The log events of a credit quick panel's actions, each under the panel's prefix (as the
 * financed and guaranteed buy and sell panels name them): "fx.btn.rzrqfinancingbuy.close"...
 */
class CreditThunderActionLogger implements CreditThunderBuySellBaseFragment.TradeActionLogger {

    private final Activity activity;
    private final String prefix;
    private final String action;

    /** The events "prefix.close" ..., the panel's own button logging "prefix.action". */
    CreditThunderActionLogger(Activity activity, String prefix, String action) {
        this.activity = activity;
        this.prefix = prefix;
        this.action = action;
    }

    /**
     * Every logging method builds its id here, so the prefix and the dot are joined the same way
     * for all events.
     */
    private void log(String event) {
        EMLogEvent.w(activity, prefix + "." + event);
    }

    @Override
    public String getLogEventId() {
        // Only builds the switch id and returns it; nothing is logged by this method.
        return prefix + ".switch";
    }

    @Override
    public void logCloseClick() {
        log("close");
    }

    @Override
    public void logViewEntrustClick() {
        log("ckwt");
    }

    @Override
    public void logPriceUpClick() {
        log("priceraise");
    }

    @Override
    public void logPriceDownClick() {
        log("pricefall");
    }

    @Override
    public void logPriceFocus() {
        log("price");
    }

    @Override
    public void logAmountUpClick() {
        log("numberraise");
    }

    @Override
    public void logAmountDownClick() {
        log("numberfall");
    }

    @Override
    public void logAmountFocus() {
        log("number");
    }

    @Override
    public void logPayAllClick() {
        log("all");
    }

    @Override
    public void logPayHalfClick() {
        log("half");
    }

    @Override
    public void logPayThirdClick() {
        log("third");
    }

    @Override
    public void logPayQuarterClick() {
        log("quarter");
    }

    @Override
    public void logCancelClick() {
        log("cancel");
    }

    @Override
    public void logBuyClick() {
        // The panel's own button logs under the action word given at construction, so action
        // "sell" sends "prefix.sell" even though the method is named for buying.
        log(action);
    }
}
