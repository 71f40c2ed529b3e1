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

    // As the HK presenters say it.
    default void showTip(int messageId) {
        showToast(messageId);
    }

    default void showExceedTip(int messageId) {
        showWarning(messageId);
    }

    default void setQuantity(String quantity) {
        showQuantity(quantity);
    }

    default void setRatioQuantity(String quantity) {
        setQuantity(quantity);
    }

    default void setPrice(String price) {
    }

    default void setHintText(String hint) {
    }
}
