package com.elveza.android.common.view;

/**
 * A quick trade panel with the trade keyboard: it makes its presenters, loads its data, and is
 * told when trading is ready, when its order settings are to be reset and of a message to show.
 */
public interface KeyboardInputView extends TradeInputView {

    void createPresenter();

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
