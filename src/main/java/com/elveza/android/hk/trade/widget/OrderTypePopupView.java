/*
 * Lists either the HK or the US order types. Each row's value is its index in the current array,
 * and a pick is parsed back to the type at that index. setSelectedOrderType picks the array from
 * the type given, rebuilds the rows and checks the matching row. The constructor starts with the
 * HK list and no row checked.
 */
package com.elveza.android.hk.trade.widget;

import android.content.Context;

import com.elveza.service.hk.trade.common.HkTradeDict;

import java.util.ArrayList;
import java.util.List;

/** The order types of the market of the chosen one (HK or US) to pick from, the chosen one marked. */
public class OrderTypePopupView extends BasePopupView {

    /** Told which order type was picked. */
    public interface OnOrderTypeSelectedListener {
        void onOrderTypeSelected(HkTradeDict order);
    }

    static final HkTradeDict[] HK_ORDER_TYPES = {HkTradeDict.wtsx_hk_zqxjp, HkTradeDict.wtsx_hk_xjp,
            HkTradeDict.wtsx_hk_jjxjp, HkTradeDict.wtsx_hk_jjp, HkTradeDict.wtsx_hk_tbxjp};
    static final HkTradeDict[] USA_ORDER_TYPES = {HkTradeDict.wtsx_usa_xjp, HkTradeDict.wtsx_usa_sjp};
    private HkTradeDict[] types = HK_ORDER_TYPES;

    public OrderTypePopupView(Context context, int width) {
        super(context, width);
        setSelectedOrderType(null);
    }

    public void setOnOrderTypeSelectedListener(final OnOrderTypeSelectedListener listener) {
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(String text) {
                // The index refers to types as last set, which is the array the rows were built
                // from in the same call.
                listener.onOrderTypeSelected(types[Integer.parseInt(text)]);
            }
        });
    }

    public void setSelectedOrderType(HkTradeDict selected) {
        // Only the two US types choose the US list; null or any other type gives the HK list.
        // Example: wtsx_usa_sjp gives rows 0 and 1, with row 1 checked.
        types = selected == HkTradeDict.wtsx_usa_xjp || selected == HkTradeDict.wtsx_usa_sjp ? USA_ORDER_TYPES
                : HK_ORDER_TYPES;
        List<String> values = new ArrayList<String>();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < types.length; i++) {
            values.add(String.valueOf(i));
            labels.add(types[i].getLabel());
        }
        setRows(values, labels);
        for (int i = 0; i < types.length; i++) {
            if (types[i] == selected) {
                setChecked(String.valueOf(i));
            }
        }
    }
}
