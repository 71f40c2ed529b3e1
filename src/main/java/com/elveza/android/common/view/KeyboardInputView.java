package com.elveza.android.common.view;

/**
 * A quick trade panel with the trade keyboard: it makes its presenters, loads its data, and is
 * told when trading is ready, when its order settings are to be reset and of a message to show.
 */
public interface KeyboardInputView extends TradeInputView, TradeView2 {

    void createPresenter();

    // TradeInputView and TradeView2 both say these: the panel's own.
    @Override
    void onEntrustError(String message);

    @Override
    void onStockInfo(com.elveza.service.hk.trade.bean.StockInfo stockInfo);

    @Override
    void showRiskDialog();

    void initData();

    default void onTradeReady() {
    }

    default void refreshTradeSettings() {
    }

    default void showToast(int messageId) {
    }

    default void showErrorToast(int messageId) {
        showToast(messageId);
    }
}
