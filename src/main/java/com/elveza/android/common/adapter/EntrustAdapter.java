package com.elveza.android.common.adapter;

import android.content.Context;

import com.elveza.service.trade.bean.DailyEntrustC;

import java.util.List;

/**
 * The entrusts that can be cancelled, in the quick cancel panel: a tap on one asks to cancel it.
 */
public class EntrustAdapter extends EntrustRowAdapter<DailyEntrustC> {

    /** Told of the entrust tapped. */
    public interface ItemClickListener {
        void onItemClick(DailyEntrustC entrust);
    }

    private ItemClickListener itemClickListener;

    public EntrustAdapter(Context context, List<DailyEntrustC> data) {
        super(context, data);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    protected void onRowTap(DailyEntrustC entrust) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(entrust);
        }
    }
}
