package com.elveza.android.common.view;

/**
 * The HK/US buy page as its presenter ({@link com.elveza.android.common.presenter.HkBuyPresenter})
 * tells it: what the HK presenters report ({@link TradeView2}) under the page's names.
 */
public interface IHkBuyView extends TradeView2 {

    /** What may be bought: of it, with the cash and with the financing. */
    void onMaxNumberUpdated(String usableDw, String maxBuyCash, String maxBuyFinance);

    @Override
    default void onMaxCountLoaded(String available, String cash, String margin) {
        onMaxNumberUpdated(available, cash, margin);
    }

    /** The price is far from the last one: the risk is shown, then the order confirmed. */
    void showRiskDialog();

    @Override
    default void showRiskTips() {
        showRiskDialog();
    }

    void showErrorMessage(String message);

    @Override
    default void showMessage(String message) {
        showErrorMessage(message);
    }

    void onStockCleared();

    @Override
    default void onClear() {
        onStockCleared();
    }

    void onSubmitCompleted(String message, String sessionId);

    void onRefreshDone();

    void onTipShown(String tip);
}
