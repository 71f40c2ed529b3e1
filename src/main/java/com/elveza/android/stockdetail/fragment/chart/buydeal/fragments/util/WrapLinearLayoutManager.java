package com.elveza.android.stockdetail.fragment.chart.buydeal.fragments.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A vertical list layout for rows that pushed updates replace while the list lays them out: a
 * row count that changed under the layout pass is laid out again at the next pass instead of
 * failing.
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {

    public WrapLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            requestLayout();
        }
    }
}
