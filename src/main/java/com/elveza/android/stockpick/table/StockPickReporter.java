package com.elveza.android.stockpick.table;

import android.support.v7.widget.RecyclerView;

import com.elveza.android.logevent.EMLogEvent;

/** Reports the use of a stock-pick list to the event log: each time the user scrolls it. */
public final class StockPickReporter {

    private StockPickReporter() {
    }

    public static void attach(RecyclerView list) {
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    EMLogEvent.log(view, "xg.list.scroll");
                }
            }
        });
    }
}
