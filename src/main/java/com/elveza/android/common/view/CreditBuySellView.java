package com.elveza.android.common.view;

/**
 * A credit buy or sell page ({@code CreditBuySellBaseFragment}) as its credit presenter tells it
 * what the server answered: the presenter's {@link CreditTradeView} calls reach the page under
 * the page's own names (the most that may be traded, the refusal of a query, the debts and the
 * stock owed).
 */
public interface CreditBuySellView extends CreditTradeView {

    void requestMaxAmount(boolean updateRefreshTime);

    void checkGgtTrade(String message);

    /** A prompt to confirm before the entrust goes on (the structured fund notice). */
    void showSystemPrompt(String message);

    /** Shows what is about to be entrusted and entrusts it when confirmed. */
    void showEntrustConfirmDialog();

    void onStockInfoLoaded(String data);

    void onPositionLoaded(String data);

    void onAssetLoaded(String data);

    void onTradeMessage(String data);

    void onMaxBuyAmount(String stockCode, String market, String data);

    void onMaxSellAmount(String stockCode, String market, String data);

    void onViewReset();

    void onAmountQueryFailed(String message);

    void onQuoteLoaded(String str);

    void onDebtLoaded(String data);

    void onRepayLoaded(String data);

    /** Opens the quick trade of the stock's market (an HK connect stock). */
    default void openQuickTrade() {
    }

    /** The stock owed of the stock entrusted (the buy to repay stock shows it). */
    default void onSearchChanged(String quantity) {
    }

    default void onSearchCleared(String quantity) {
    }

    @Override
    default void showFjjjInfo(String info) {
        showSystemPrompt(info);
    }

    @Override
    default void showOrderConfirm() {
        showEntrustConfirmDialog();
    }

    @Override
    default void onStockInfoSuccess(String message, String fjjjFlag, String availableAmount) {
        onMaxBuyAmount(null, null, availableAmount);
    }

    @Override
    default void onStockInfoFailed(String message, String fjjjFlag, String availableAmount) {
        onAmountQueryFailed(message);
    }

    @Override
    default void showAvailableFunds(String funds) {
        onAssetLoaded(funds);
    }

    @Override
    default void showFinancingDebt(String debt) {
        onDebtLoaded(debt);
    }

    @Override
    default void onAssetsQueryFailed(String message) {
    }

    @Override
    default void onCreditQueryFailed(String message) {
    }

    @Override
    default void showHyQuantity(String quantity) {
        onRepayLoaded(quantity);
    }

    @Override
    default void onHyQueryFailed(String message) {
    }

    @Override
    default void showShortSellAvailable(String quantity) {
        onSearchChanged(quantity);
    }

    @Override
    default void onPositionQueryFailed() {
        onSearchCleared(null);
    }
}
