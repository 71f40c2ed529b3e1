/*
 * Binds each revocable order to a row of item_hk_revocable_entrust and turns a tap on the row's
 * revoke button into onFirstButtonClick, with the row's position, on the listener the base adapter
 * holds. Prices are rounded to the market's decimals, which setHkMarket chooses.
 */
package com.elveza.android.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.hk.trade.adapter.EntrustListAdapter;
import com.elveza.android.trade.R;
import com.elveza.service.hk.trade.bean.RevocableEntrust;

import java.util.List;

/**
 * The HK/US orders that may be revoked: name and code, direction, price and quantity (prices of
 * HK stocks to 3 decimals, US ones to 2), time, and a revoke button (the row's first button).
 */
public class RevocableEntrustAdapter extends EntrustListAdapter<RevocableEntrust> {

    /**
     * False until setHkMarket(true) is called, so rows use 2 decimals by default.
     */
    private boolean hkMarket;

    public RevocableEntrustAdapter(Context context, List<RevocableEntrust> items) {
        super(context, items);
    }

    public void setHkMarket(boolean hkMarket) {
        this.hkMarket = hkMarket;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row keeps its old texts and listener, so each view of the layout is set
            // again on every call.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hk_revocable_entrust, parent, false);
        }
        RevocableEntrust entrust = items.get(position);
        ((TextView) convertView.findViewById(R.id.entrust_name)).setText(entrust.getmZqjtmc() + " " + entrust.getmZqdm());
        TextView direction = convertView.findViewById(R.id.entrust_direction);
        direction.setText(entrust.getmMmfx());
        // Only a direction equal to the buy string counts as a buy; any other text, null included,
        // takes the other colour.
        boolean buy = context.getString(R.string.hk_direction_entrust_buy).equals(entrust.getmMmfx());
        direction.setTextColor(buy ? 0xFFE93030 : 0xFF56A924);
        ((TextView) convertView.findViewById(R.id.entrust_price)).setText(price(entrust.getmWtjg()) + " / " + entrust.getmWtsl());
        ((TextView) convertView.findViewById(R.id.entrust_time)).setText(entrust.getmWtsj());
        // The listener is replaced on every bind, so a recycled row reports its current position
        // and not the one it was first drawn for.
        convertView.findViewById(R.id.entrust_revoke).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onFirstButtonClick(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Rounds half up to 3 places for HK or 2 otherwise: "1.2345" gives "1.235" for HK and "1.23"
     * otherwise. A null or non-numeric value throws inside BigDecimal and is shown as it came.
     */
    private String price(String value) {
        try {
            return new java.math.BigDecimal(value).setScale(hkMarket ? 3 : 2, java.math.RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return value;
        }
    }
}
