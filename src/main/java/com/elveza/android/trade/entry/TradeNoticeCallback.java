package com.elveza.android.trade.entry;

/**
 * Told when a trade notice is shown and when it goes away.
 */
public interface TradeNoticeCallback {
    default void onShow() {
        onNoticeShown();
    }

    default void onDismiss() {
        onNoticeDismissed();
    }

    default void onNoticeShown() {
    }

    default void onNoticeDismissed() {
    }
}
