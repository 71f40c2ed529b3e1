package com.elveza.android.common.view;

/**
 * Where a trade presenter shows what it computed from the inputs: quantities, amounts, warnings
 * and messages.
 */
public interface TradeBaseView {
    void showToast(int messageId);

    default void showWarning(int messageId) {
        showToast(messageId);
    }

    default void clearWarning() {
    }

    default void showQuantity(String quantity) {
    }

    default void showAmount(String amount) {
    }

    default void clearInput() {
    }

    default void setStockCode(String stockCode) {
    }
}
