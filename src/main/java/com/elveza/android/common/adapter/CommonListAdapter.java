package com.elveza.android.common.adapter;

import android.content.Context;
import android.view.Gravity;

import com.elveza.android.trade.widget.SimpleTabLayout;

import java.util.List;

/**
 * A trade list adapter whose rows are columns of a {@link SimpleTabLayout}: {@link #dataList} are
 * the rows shown, {@link #formatTabs} gives the columns their common look.
 */
public abstract class CommonListAdapter<T> extends TradeListAdapter<T> {

    protected final List<T> dataList = list;

    public CommonListAdapter(Context context, List<T> dataList) {
        super(context, dataList);
    }

    /** The first column to the left, the others to the right; titles bold. */
    protected void formatTabs(List<SimpleTabLayout.TabItem> tabs) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).gravity = i == 0 ? Gravity.LEFT : Gravity.RIGHT;
            tabs.get(i).titleBold = true;
        }
    }
}
