package com.elveza.android.hk.trade.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list of HK orders whose rows carry buttons (revoke, ...); a tap on a row's first or second
 * button is told with the row's position.
 */
public abstract class EntrustListAdapter<T> extends BaseAdapter {

    /** Told which row's button was tapped. */
    public interface OnItemButtonClickListener {
        void onFirstButtonClick(int position);

        void onSecondButtonClick(int position);
    }

    protected final Context context;
    protected final List<T> items;
    protected OnItemButtonClickListener buttonClickListener;

    protected EntrustListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemButtonClickListener(OnItemButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
