/*
 * Contract of the lending page's view: the presenter fills its inputs and shows its rate
 * parameters, tips and result dialog. Default methods route the rate load callbacks and the
 * TradeBaseView calls onto the page's own setters, so a page implements only the abstract names.
 */
package com.elveza.android.common.view;

/**
 * The lending (reverse repo) page as its presenter drives it: the yield and money inputs, the
 * rate parameters, tips and results. The {@link TradeBaseView} calls land on its inputs.
 */
public interface KeyboardStateListener extends TradeBaseView {
    void setAmountText(String text);

    void setLendMoneyText(String text);

    void setYieldText(String text);

    void setMoneyText(String text);

    void setLendHint(int resId);

    void onRateParamsLoaded(String rateBase, String tradeDay, String commissionRate);

    void onRateParsed(String value);

    void onValueCleared(String value);

    void onMaxAmountRequested(String value);

    void onErrorMessage(String message);

    void onPlaceholderInt(int trade);

    void onPlaceholderG();

    void showResultDialog(String content);

    void hideLendKeyboard();

    void showTip(int messageId);

    default void onLendRateLoaded(String rateBase, String tradeDay, String commissionRate) {
        onRateParamsLoaded(rateBase, tradeDay, commissionRate);
    }

    /**
     * A failed rate load shows only the server's message through onErrorMessage.
     */
    default void onLendRateFailed(String message) {
        onErrorMessage(message);
    }

    @Override
    default void showToast(int messageId) {
        showTip(messageId);
    }

    /**
     * A warning becomes the lend input's hint, not a toast.
     */
    @Override
    default void showWarning(int messageId) {
        setLendHint(messageId);
    }

    /**
     * Clearing passes null to onValueCleared, so implementations must accept null.
     */
    @Override
    default void clearWarning() {
        onValueCleared(null);
    }

    /**
     * The base view's quantity lands in the lend money input, not the amount input.
     */
    @Override
    default void showQuantity(String quantity) {
        setLendMoneyText(quantity);
    }

    @Override
    default void showAmount(String amount) {
        setAmountText(amount);
    }
}
