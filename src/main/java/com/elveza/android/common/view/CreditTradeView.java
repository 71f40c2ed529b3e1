package com.elveza.android.common.view;

/**
 * A credit order page, as {@code CreditTradePresenter} tells it what the server answered: the
 * order's confirmation or refusal, what may be traded of a stock, the cash, debts and contracts.
 */
public interface CreditTradeView extends TradeInputView {

    @Override
    void showMessage(int messageId);

    void showFjjjInfo(String info);

    void showOrderConfirm();

    void onEntrustSuccess(String message);

    /** The server refused the order (its message, e.g. beyond the credit limit). */
    void onEntrustFailed(String message);

    void onStockInfoSuccess(String message, String fjjjFlag, String availableAmount);

    void onStockInfoFailed(String message, String fjjjFlag, String availableAmount);

    void showAvailableFunds(String funds);

    void showFinancingDebt(String debt);

    void onAssetsQueryFailed(String message);

    void onCreditQueryFailed(String message);

    void showHyQuantity(String quantity);

    void onHyQueryFailed(String message);

    void showShortSellAvailable(String quantity);

    void onPositionQueryFailed();
}
