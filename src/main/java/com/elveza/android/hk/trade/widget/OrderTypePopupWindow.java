package com.elveza.android.hk.trade.widget;

import android.content.Context;
import android.view.View;

import com.elveza.service.hk.trade.common.HkTradeDict;

/** The HK quick panel's name of {@link OrderTypePopupView} (the order types to pick from), with its names of the same members. */
public class OrderTypePopupWindow extends OrderTypePopupView {

    /** Told which order type was picked. */
    public interface OnSelectListener {
        void onSelected(HkTradeDict option);
    }

    public OrderTypePopupWindow(Context context, int width) {
        super(context, width);
    }

    public void setOnSelectListener(final OnSelectListener listener) {
        setOnOrderTypeSelectedListener(new OnOrderTypeSelectedListener() {
            @Override
            public void onOrderTypeSelected(HkTradeDict order) {
                listener.onSelected(order);
            }
        });
    }

    public void setSelected(HkTradeDict selected) {
        setSelectedOrderType(selected);
    }

    /** Shows the list under the view. */
    public void showAt(View anchor, int x, int y) {
        show(anchor, x, y);
    }
}
