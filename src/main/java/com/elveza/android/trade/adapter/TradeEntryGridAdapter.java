package com.elveza.android.trade.adapter;

import android.content.Context;

import com.elveza.my.TradeEntryGridItem;

import java.util.List;

/**
 * The trade home's grid under the name the HK connect home uses: the cells of
 * {@link EntryGridAdapter}, the tapped entry told to an {@link OnGridItemClickListener}.
 */
public class TradeEntryGridAdapter extends EntryGridAdapter {

    public interface OnGridItemClickListener extends ItemClickListener {
    }

    public TradeEntryGridAdapter(Context context, List<TradeEntryGridItem> items) {
        super(context, items);
    }

    public void setOnGridItemClickListener(OnGridItemClickListener listener) {
        setItemClickListener(listener);
    }
}
