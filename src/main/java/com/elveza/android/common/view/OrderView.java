package com.elveza.android.common.view;

import com.elveza.android.util.AppContext;

/**
 * A credit quick panel over the stock page, as its order presenter tells it what the server
 * answered: the presenter's calls ({@link CreditTradeView}) reach the panel's own names here. What
 * may be entrusted of the stock comes with the stock's flag (kept only when valid in the checked
 * form), the order's confirmation, success or refusal, the cash, the debt or stock owed that the
 * panel's kind tells of.
 */
public interface OrderView extends CreditTradeView, InputTipsView {

    void onQuoteUpdate(String message, String code, String availableAmount);

    void onQuoteUpdateChecked(String message, String code, String availableAmount);

    void onQuoteReceived(String quote);

    void setLatestPrice(String price);

    void updateAmountText(String amount);

    void onDataEmpty();

    void onErrorCode(int code);

    void onOrderSuccess(String message);

    void onOrderWarning(String message);

    void onPurchasePowerCleared(String message);

    void clearAccountInfo();

    void showErrorDialog(String message);

    void onOrderStatus(String info);

    void onEntrustEmpty();

    void onPositionStatus(String info);

    void onDealStatus(String info);

    void onCancelStatus(String info);

    void onTradeStatus(String info);

    /** The order is to be confirmed (a buy panel's name; a sell panel's is confirmOrder). */
    default void showConfirmDialog() {
        confirmOrder();
    }

    default void confirmOrder() {
    }

    /** The cash available (a buy panel's name; a sell panel's is showPurchasePower). */
    default void showAvailableAssets(String amount) {
        showPurchasePower(amount);
    }

    default void showPurchasePower(String amount) {
    }

    /** The stock that the lending contracts of the stock still ask back. */
    default void showNeedRepayAmount(String amount) {
    }

    /** The financing debt. */
    default void showDebtAmount(String amount) {
    }

    /** What of the stock may be sold short. */
    default void showRemainStockAmount(String amount) {
    }

    @Override
    default void showMessage(int messageId) {
        onOrderWarning(AppContext.getContext().getString(messageId));
    }

    @Override
    default void showFjjjInfo(String info) {
        onOrderWarning(info);
    }

    @Override
    default void showOrderConfirm() {
        showConfirmDialog();
    }

    @Override
    default void onEntrustSuccess(String message) {
        onOrderSuccess(message);
    }

    @Override
    default void onEntrustFailed(String message) {
        onOrderWarning(message);
    }

    @Override
    default void onStockInfoSuccess(String message, String fjjjFlag, String availableAmount) {
        onQuoteUpdate(message, fjjjFlag, availableAmount);
    }

    @Override
    default void onStockInfoFailed(String message, String fjjjFlag, String availableAmount) {
        onQuoteUpdateChecked(message, fjjjFlag, availableAmount);
    }

    @Override
    default void showAvailableFunds(String funds) {
        showAvailableAssets(funds);
    }

    @Override
    default void showFinancingDebt(String debt) {
        showDebtAmount(debt);
    }

    @Override
    default void onAssetsQueryFailed(String message) {
        onPurchasePowerCleared(message);
    }

    @Override
    default void onCreditQueryFailed(String message) {
    }

    @Override
    default void showHyQuantity(String quantity) {
        showNeedRepayAmount(quantity);
    }

    @Override
    default void onHyQueryFailed(String message) {
    }

    @Override
    default void showShortSellAvailable(String quantity) {
        showRemainStockAmount(quantity);
    }

    @Override
    default void onPositionQueryFailed() {
    }

    @Override
    default void onLatestPrice(String price) {
        setLatestPrice(price);
    }

    @Override
    default void setQuantity(String quantity) {
        updateAmountText(quantity);
    }
}
