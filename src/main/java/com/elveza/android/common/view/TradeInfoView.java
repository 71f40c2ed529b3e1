package com.elveza.android.common.view;

/**
 * What the quick trade panel is told: the stock's info, the available quantity and cash, the
 * entrust's outcome, messages and tips.
 */
public interface TradeInfoView {
    default void onPanelShown() {
    }

    default void onPanelHidden() {
    }

    default void onStockInfoReceived(String stockInfo) {
    }

    default void onStockInfoChanged(String stockInfo) {
    }

    default void onAvailableAmountLoaded(String amount) {
    }

    default void onAvailableAmountEmpty(String message) {
    }

    default void onAvailableAssetsLoaded(String assets) {
    }

    default void onAvailableAssetsEmpty(String message) {
    }

    default void onEntrustResult(String message) {
    }

    default void onLoadFailed(String message) {
    }

    default void onShowMessageBox(String message) {
    }

    default void showTip(int messageId) {
    }
}
