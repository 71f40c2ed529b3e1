package com.elveza.android.common.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the HK trade lists' adapters (positions, entrusts, history): the rows of the page's own
 * list, which the page fills and tells the adapter of.
 */
public abstract class HkTradeListAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final List<T> dataList;

    public HkTradeListAdapter(Context context, List<T> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
