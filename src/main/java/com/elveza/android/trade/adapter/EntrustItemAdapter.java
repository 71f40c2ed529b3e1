package com.elveza.android.trade.adapter;

import android.content.Context;

import com.elveza.android.common.adapter.EntrustRowAdapter;
import com.elveza.service.trade.bean.MGDailyEntrustC;

import java.util.List;

/** The credit account's entrusts of the day: a tap on a row asks to cancel it. */
public class EntrustItemAdapter extends EntrustRowAdapter<MGDailyEntrustC> {

    /** Told of the entrust to cancel; the pages name the method either way. */
    public interface OnRevokeClickListener {
        default void onRevoke(MGDailyEntrustC entrust) {
            onRevokeClick(entrust);
        }

        default void onRevokeClick(MGDailyEntrustC entrust) {
        }
    }

    private OnRevokeClickListener onRevokeClickListener;

    public EntrustItemAdapter(Context context, List<MGDailyEntrustC> data) {
        super(context, data);
    }

    public void setOnRevokeClickListener(OnRevokeClickListener listener) {
        this.onRevokeClickListener = listener;
    }

    @Override
    protected String actionOf(MGDailyEntrustC entrust) {
        return context.getString(com.elveza.android.trade.R.string.trade_revoke_action);
    }

    @Override
    protected void onRowTap(MGDailyEntrustC entrust) {
        if (onRevokeClickListener != null) {
            onRevokeClickListener.onRevoke(entrust);
        }
    }
}
