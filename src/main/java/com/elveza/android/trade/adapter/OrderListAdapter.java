package com.elveza.android.trade.adapter;

import android.content.Context;

import com.elveza.android.common.adapter.EntrustRowAdapter;
import com.elveza.service.trade.bean.DailyEntrustC;

import java.util.List;

/**
 * The entrusts that can be cancelled, on the cancel page: each row offers to cancel, and a tap
 * asks for it.
 */
public class OrderListAdapter extends EntrustRowAdapter<DailyEntrustC> {

    /** Told of the entrust to cancel. */
    public interface OnRowClickListener {
        void onRowClick(DailyEntrustC order);
    }

    private OnRowClickListener onRowClickListener;

    public OrderListAdapter(Context context, List<DailyEntrustC> data) {
        super(context, data);
    }

    public void setOnRowClickListener(OnRowClickListener listener) {
        this.onRowClickListener = listener;
    }

    @Override
    protected String actionOf(DailyEntrustC entrust) {
        return context.getString(com.elveza.android.trade.R.string.trade_revoke_action);
    }

    @Override
    protected void onRowTap(DailyEntrustC entrust) {
        if (onRowClickListener != null) {
            onRowClickListener.onRowClick(entrust);
        }
    }
}
