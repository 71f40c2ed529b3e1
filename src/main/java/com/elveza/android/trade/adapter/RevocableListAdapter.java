package com.elveza.android.trade.adapter;

import android.content.Context;

import com.elveza.service.trade.bean.MGDailyEntrustC;

import java.util.List;

/** The credit entrusts that can be cancelled, as the credit revoke panel lists them. */
public class RevocableListAdapter extends EntrustItemAdapter {

    /** Told of the entrust to cancel. */
    public interface RevokeClickListener extends OnRevokeClickListener {
    }

    public RevocableListAdapter(Context context, List<MGDailyEntrustC> data) {
        super(context, data);
    }

    public void setRevokeClickListener(RevokeClickListener listener) {
        setOnRevokeClickListener(listener);
    }
}
