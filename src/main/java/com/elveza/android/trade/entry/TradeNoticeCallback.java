package com.elveza.android.trade.entry;

/**
 * Told when a trade notice is shown and when it goes away.
 */
public interface TradeNoticeCallback {
    void onShow();

    void onDismiss();
}
