package com.elveza.android.common.view;

/**
 * A trade page shown what a query computed (such as the quantity that can be sold).
 */
public interface TradeView2 {

    /** Makes the page's presenter (the HK and HK connect buy and sell pages; BuySellBaseFragment.initPresenter). */
    default void createPresenter() {
    }

    default void showQueryResult(String result) {
    }

    // What an HK trade presenter shows.
    default void showStockInfo(com.elveza.service.hk.trade.bean.StockInfo stockInfo) {
        onStockInfoLoaded(stockInfo);
    }

    /** The HK/US pages' name of showStockInfo. */
    default void onStockInfoLoaded(com.elveza.service.hk.trade.bean.StockInfo stockInfo) {
        onStockInfo(stockInfo);
    }

    /** The HK connect buy page's name of showStockInfo. */
    default void onStockInfo(com.elveza.service.hk.trade.bean.StockInfo stockInfo) {
    }

    /** What may be entrusted, and of it what the cash and the margin may buy. */
    default void showAvailableQuantity(String available, String cash, String margin) {
        onMaxCountLoaded(available, cash, margin);
    }

    /** The HK/US sell page's name of showAvailableQuantity. */
    default void onMaxCountLoaded(String available, String cash, String margin) {
        onMaxNumberUpdated(available, cash, margin);
    }

    /** The HK connect sell page's name of showAvailableQuantity. */
    default void onMaxNumberUpdated(String available, String cash, String margin) {
        showMaxBuyNumber(available, cash, margin);
    }

    /** The HK connect buy page's name of showAvailableQuantity. */
    default void showMaxBuyNumber(String available, String cash, String margin) {
    }

    /** The reference rate (HKD to RMB) of the HK connect stock's channel. */
    default void onReferenceRate(String rate) {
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
        showRiskDialog();
    }

    /** The HK connect sell page's name of showRiskTips. */
    default void showRiskDialog() {
        onDataReset();
    }

    /** The HK connect buy page's name of showRiskTips. */
    default void onDataReset() {
        showConfirmDialog();
    }

    default void showConfirmDialog() {
        showBuyConfirmDialog();
    }

    /** The HK connect buy page's confirmation of the order. */
    default void showBuyConfirmDialog() {
    }

    /** The risk of an order was accepted: the order is confirmed next. */
    default void onRiskConfirmed() {
        showConfirmDialog();
    }

    default void hideLoading() {
        onRefreshDone();
    }

    /** The HK connect pages' name of hideLoading. */
    default void onRefreshDone() {
    }

    default void onEntrustSuccess(com.elveza.service.hk.trade.bean.BuySellEntrust entrust) {
    }

    default void onEntrustFailed(String message) {
        onEntrustError(message);
    }

    /** The HK connect pages' name of onEntrustFailed. */
    default void onEntrustError(String message) {
        showMessage(message);
    }

    default void showMessage(String message) {
    }

    /** The inputs were emptied. */
    default void onClear() {
        onStockCleared();
    }

    /** The HK connect sell page's name of onClear. */
    default void onStockCleared() {
        onDataEmpty();
    }

    /** The HK connect buy page's name of onClear. */
    default void onDataEmpty() {
    }

    /** The page started over for a new order. */
    default void onReset() {
        onOrderReset();
    }

    /** The HK connect pages' name of onReset. */
    default void onOrderReset() {
    }
}
