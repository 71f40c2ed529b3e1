package com.elveza.android.trade.adapter;

import com.elveza.service.trade.bean.DailyEntrustC;

/**
 * What the day's entrust list lets a row do.
 */
public final class DailyEntrustActions {

    /** Told of an entrust whose cancel was asked for. */
    public interface RevokeListener {
        void onRevoke(DailyEntrustC entrust);
    }

    private DailyEntrustActions() {
    }
}
