/*
 * Lists the credit account's entrusts of the day. Only those that can still be cancelled get the
 * cancel label and forward a tap. The listener type comes from EntrustItemAdapter, whose onRevoke
 * by default passes on to onRevokeClick.
 */
package com.elveza.android.trade.adapter;

import android.content.Context;

import com.elveza.android.common.adapter.EntrustRowAdapter;
import com.elveza.android.trade.R;
import com.elveza.service.trade.bean.MGDailyEntrust;

import java.util.List;

/**
 * The credit account's entrusts of the day: a tap on an entrust that can still be cancelled asks
 * to cancel it.
 */
public class EntrustListAdapter extends EntrustRowAdapter<MGDailyEntrust> {

    private EntrustItemAdapter.OnRevokeClickListener onRevokeClickListener;

    public EntrustListAdapter(Context context, List<MGDailyEntrust> data) {
        super(context, data);
    }

    public void setOnRevokeClickListener(EntrustItemAdapter.OnRevokeClickListener listener) {
        this.onRevokeClickListener = listener;
    }

    @Override
    protected String actionOf(MGDailyEntrust entrust) {
        // An entrust that cannot be cancelled gets no label.
        return entrust.isRevocable() ? context.getString(R.string.trade_revoke_action) : null;
    }

    @Override
    protected void onRowTap(MGDailyEntrust entrust) {
        // Checking isRevocable here as well as in actionOf keeps taps on finished entrusts from
        // reaching the listener.
        if (entrust.isRevocable() && onRevokeClickListener != null) {
            onRevokeClickListener.onRevoke(entrust);
        }
    }
}
