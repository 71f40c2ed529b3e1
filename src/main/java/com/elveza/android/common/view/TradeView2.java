package com.elveza.android.common.view;

/**
 * A trade page shown what a query computed (such as the quantity that can be sold).
 */
public interface TradeView2 {
    default void showQueryResult(String result) {
    }

    // What an HK trade presenter shows.
    default void showStockInfo(com.elveza.service.hk.trade.bean.StockInfo stockInfo) {
        onStockInfoLoaded(stockInfo);
    }

    /** The HK/US pages' name of showStockInfo. */
    default void onStockInfoLoaded(com.elveza.service.hk.trade.bean.StockInfo stockInfo) {
    }

    /** What may be entrusted, and of it what the cash and the margin may buy. */
    default void showAvailableQuantity(String available, String cash, String margin) {
        onMaxCountLoaded(available, cash, margin);
    }

    /** The HK/US sell page's name of showAvailableQuantity. */
    default void onMaxCountLoaded(String available, String cash, String margin) {
    }

    default void showUsableMoney(String money, String currency) {
    }

    default void showRestrictedTip() {
    }

    default void showPriceWarning() {
        showRiskTips();
    }

    /** The HK/US sell page's name of showPriceWarning: the risk is shown, then the order confirmed. */
    default void showRiskTips() {
        showConfirmDialog();
    }

    default void showConfirmDialog() {
    }

    /** The risk of an order was accepted: the order is confirmed next. */
    default void onRiskConfirmed() {
        showConfirmDialog();
    }

    default void hideLoading() {
    }

    default void onEntrustSuccess(com.elveza.service.hk.trade.bean.BuySellEntrust entrust) {
    }

    default void onEntrustFailed(String message) {
        showMessage(message);
    }

    default void showMessage(String message) {
    }

    /** The inputs were emptied. */
    default void onClear() {
    }

    /** The page started over for a new order. */
    default void onReset() {
    }
}
