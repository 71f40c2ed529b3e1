package com.elveza.android.common.view;

/**
 * What an entrust presenter tells its page. Each page takes the callbacks it shows: the buy page
 * the maximum quantities and outcomes, the landscape panel its inputs and tips.
 */
public interface TradeView {
    /** The cash available (2001); a page taking it as onAvailableAssets gets it there. */
    default void showAvailableFunds(String funds) {
        onAvailableAssets(funds);
    }

    /** The most that may be entrusted (2003); a page taking it as onAvailableAmount gets it there. */
    default void showAvailableQuota(String quota) {
        onAvailableAmount(quota);
    }

    default void onAccountInfoFailed(String message) {
        onAvailableAmountFailed(message);
    }

    default void onAssetsFailed(String message) {
        onAvailableAssetsFailed(message);
    }

    default void showConfirmDialog() {
    }

    default void showConfirmDialog(String message) {
    }

    default void showRiskConfirmDialog(String exchangeCode) {
    }

    default void showGGTDialog(String message) {
    }

    default void onEntrustSuccess(String message) {
    }

    default void onEntrustFailed(String message) {
    }

    default void onTradeFailed(String message) {
    }

    default void onMaxBuyAmount(String amount) {
    }

    default void onMaxSellAmount(String amount) {
    }

    default void onHoldingInfo(String info) {
    }

    default void onCreditInfo(String info) {
    }

    /** The order types should be offered (the label of the one chosen, or null). */
    default void onOrderAttrClick(String label) {
    }

    default void fillPrice(String price) {
    }

    default void fillAmount(String amount) {
    }

    default void updateAmount(String amount) {
    }

    default void onInputReset() {
    }

    default void onEntrustReset() {
    }

    default void onEntrustTip(String tip) {
    }

    default void onTradeNotice(String notice) {
    }

    default void onAvailableAmount(String amount) {
    }

    default void onAvailableAmountFailed(String message) {
    }

    default void onAvailableAssets(String assets) {
    }

    default void onAvailableAssetsFailed(String message) {
    }

    default void showMessageDialog(int messageId) {
    }

    default void showAmountTips(int messageId) {
    }

    default void showPriceTips(int messageId) {
    }

    default void dismissPriceTips() {
    }

    default void dismissAmountTips() {
    }
}
