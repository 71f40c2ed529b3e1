package com.elveza.android.stockdetail.fragment.chart.buydeal.fragments.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/** The same row taps, under the name that the order book's list uses. */
public class RecyclerItemClickListener extends ItemClickTouchListener {

    public interface OnItemClickListener extends ItemClickTouchListener.OnItemClickListener {
    }

    public RecyclerItemClickListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        super(context, recyclerView, listener);
    }
}
