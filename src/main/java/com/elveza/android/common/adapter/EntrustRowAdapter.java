package com.elveza.android.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.trade.R;
import com.elveza.service.trade.bean.DailyEntrustC;

import java.util.List;

/**
 * The rows of an entrust list: name and code, price and quantity, quantity dealt and status,
 * direction (red to buy, blue to sell) and time. A tap on a row goes to {@link #onRowTap}.
 */
public abstract class EntrustRowAdapter<T extends DailyEntrustC> extends TradeListAdapter<T> {

    private static final int BUY = Color.parseColor("#E64545");
    private static final int SELL = Color.parseColor("#4A90E2");

    protected EntrustRowAdapter(Context context, List<T> data) {
        super(context, data);
    }

    /** A row was tapped. */
    protected abstract void onRowTap(T entrust);

    /** The action text of a row (shown at its end), or null for none. */
    protected String actionOf(T entrust) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : inflater.inflate(R.layout.item_trade_entrust, parent, false);
        final T e = getItem(position);
        text(v, R.id.entrust_name, e.mZqmc);
        text(v, R.id.entrust_code, e.mZqdm);
        text(v, R.id.entrust_price, e.mWtjg);
        text(v, R.id.entrust_quantity, e.mWtsl);
        text(v, R.id.entrust_dealt, e.mCjsl);
        text(v, R.id.entrust_status, e.mWtzt);
        boolean sell = e.mMmlb != null && e.mMmlb.endsWith("S");
        text(v, R.id.entrust_direction, e.mMmsm).setTextColor(sell ? SELL : BUY);
        text(v, R.id.entrust_time, e.mWtsj);
        String action = actionOf(e);
        TextView actionView = text(v, R.id.entrust_action, action);
        actionView.setVisibility(action == null ? View.GONE : View.VISIBLE);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRowTap(e);
            }
        });
        return v;
    }

    private static TextView text(View row, int id, String value) {
        TextView t = (TextView) row.findViewById(id);
        t.setText(value == null ? "" : value);
        return t;
    }
}
