package com.elveza.android.trade.adapter;

import android.content.Context;

import com.elveza.my.TradeEntryListItem;

import java.util.List;

/**
 * The trade home's grouped list under the name the HK connect home uses: the rows of
 * {@link EntryListAdapter}, the tapped entry told to an {@link OnListItemClickListener}.
 */
public class TradeEntryListAdapter extends EntryListAdapter {

    public interface OnListItemClickListener extends ItemClickListener {
    }

    public TradeEntryListAdapter(Context context, List<List<TradeEntryListItem>> groups) {
        super(context, groups);
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        setItemClickListener(listener);
    }
}
