package com.elveza.android.common.view;

import com.elveza.service.hk.trade.bean.BuySellEntrust;
import com.elveza.service.hk.trade.bean.StockInfo;

/**
 * The price and amount inputs of a quick trade panel, as its entrust presenter fills them, and
 * what the presenter shows beside them: the stock's trade data, what may be entrusted, the cash,
 * the entrust's outcome.
 */
public interface TradeInputView {

    void setAmountText(String amount);

    void setPriceText(String price);

    /** The latest price of the stock, put in the price input. */
    default void onLatestPrice(String price) {
        setPriceText(price);
    }

    /** The latest price, as the credit buy presenter hands it. */
    default void setPrice(String price) {
        onLatestPrice(price);
    }

    default void setAmountHint(int hintId) {
    }

    default void setPriceHint(int hintId) {
    }

    default void clearPriceInput() {
    }

    default void clearAmountInput() {
    }

    default void setAmountInput(String amount) {
        setAmountText(amount);
    }

    default void onStockInfo(StockInfo stockInfo) {
    }

    /** What may be entrusted, the direction (B or S) and the amount asked. */
    default void onAvailableAmount(String availableAmount, String direction, String amount) {
    }

    default void onAvailableAssets(String amount, String currency) {
    }

    default void clearAvailableAssets() {
    }

    default void onEntrustResult(BuySellEntrust entrust) {
    }

    default void onEntrustError(String message) {
    }

    default void showEntrustSuccess() {
    }

    default void showUnsupportedStock() {
    }

    default void showRiskDialog() {
    }

    default void showTip(String tip) {
    }

    /** The order types to pick from (the order type chosen is asked for). */
    default void onAmountKeyboardEnter(String title) {
    }

    // As the credit presenters say it: a message or alert of their checks (a text id), the
    // quantity they computed, the code of a stock picked, the inputs emptied.
    default void showMessage(int messageId) {
    }

    default void showAlert(int messageId) {
        showMessage(messageId);
    }

    default void setQuantity(String quantity) {
        setAmountInput(quantity);
    }

    default void setStockCode(String code) {
    }

    default void resetInput() {
        clearPriceInput();
        clearAmountInput();
    }
}
