package com.elveza.android.common.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Base of the credit account's lists: the rows, and the page they are shown under. */
public abstract class CreditTradeListBaseAdapter<T> extends TradeListAdapter<T> {

    /** The page the list is shown under. */
    public enum SourceType {
        positionFragment, buyFragment, sellFragment, repaybuyFragment, repaysellFragment, rqsellFragment
    }

    protected SourceType sourceType = SourceType.positionFragment;

    public CreditTradeListBaseAdapter(Context context, List<T> data) {
        super(context, data);
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType == null ? SourceType.positionFragment : sourceType;
    }

    public int getDataCount() {
        return getCount();
    }

    public ArrayList<T> getDataList() {
        return getData();
    }
}
