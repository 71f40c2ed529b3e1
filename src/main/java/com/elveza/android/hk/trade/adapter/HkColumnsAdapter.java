package com.elveza.android.hk.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.common.adapter.HkTradeListAdapter;
import com.elveza.android.trade.R;

import java.util.List;

/** The rows of an HK list (history, holdings) in four columns, each of two lines, under the list's header. */
public abstract class HkColumnsAdapter<T> extends HkTradeListAdapter<T> {

    private static final int[] COLUMNS = {R.id.hk_history_column_1, R.id.hk_history_column_2,
            R.id.hk_history_column_3, R.id.hk_history_column_4};

    public HkColumnsAdapter(Context context, List<T> dataList) {
        super(context, dataList);
    }

    /** The four columns' texts of a row. */
    protected abstract String[] columns(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hk_history, parent, false);
        }
        String[] texts = columns(getItem(position));
        for (int i = 0; i < COLUMNS.length; i++) {
            ((TextView) convertView.findViewById(COLUMNS[i])).setText(texts[i]);
        }
        return convertView;
    }
}
