package com.elveza.android.hk.trade.widget;

import android.content.Context;
import android.view.View;

import com.elveza.service.hk.trade.common.HkTradeDict;

/** The HK/US buy page's name of {@link OrderTypePopupView}, with its names of the same members. */
public class HkDictPopup extends OrderTypePopupView {

    /** Told which order type was picked. */
    public interface OnDictSelectedListener {
        void onDictSelected(HkTradeDict dict);
    }

    public HkDictPopup(Context context, int width) {
        super(context, width);
    }

    public void setOnDictSelectedListener(final OnDictSelectedListener listener) {
        setOnOrderTypeSelectedListener(new OnOrderTypeSelectedListener() {
            @Override
            public void onOrderTypeSelected(HkTradeDict order) {
                listener.onDictSelected(order);
            }
        });
    }

    public void setBackgroundResId(int resId) {
        setBackgroundRes(resId);
    }

    public void setSelectedDict(HkTradeDict dict) {
        setSelectedOrderType(dict);
    }

    public void showBelow(View anchor, int x, int y) {
        show(anchor, x, y);
    }
}
