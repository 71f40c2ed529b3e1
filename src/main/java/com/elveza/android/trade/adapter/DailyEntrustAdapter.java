/*
 * Lists the day's entrusts with a cancel label on rows that can still be cancelled, and passes
 * taps on those rows to a revoke listener. The shared row layout and binding come from
 * EntrustRowAdapter.
 */
package com.elveza.android.trade.adapter;

import android.content.Context;

import com.elveza.android.common.adapter.EntrustRowAdapter;
import com.elveza.android.trade.R;
import com.elveza.service.trade.bean.DailyEntrust;

import java.util.List;

/**
 * The day's entrusts: a row still waiting offers to be cancelled, and a tap on it asks for it.
 */
public class DailyEntrustAdapter extends EntrustRowAdapter<DailyEntrust> {

    private DailyEntrustActions.RevokeListener revokeListener;

    public DailyEntrustAdapter(Context context, List<DailyEntrust> data) {
        super(context, data);
    }

    public void setRevokeListener(DailyEntrustActions.RevokeListener listener) {
        this.revokeListener = listener;
    }

    @Override
    protected String actionOf(DailyEntrust entrust) {
        // Rows that can no longer be cancelled get no label.
        return entrust.isRevocable() ? context.getString(R.string.trade_revoke_action) : null;
    }

    @Override
    protected void onRowTap(DailyEntrust entrust) {
        // Taps on entrusts that cannot be cancelled are dropped, so the listener hears only about
        // cancellable ones.
        if (entrust.isRevocable() && revokeListener != null) {
            revokeListener.onRevoke(entrust);
        }
    }
}
