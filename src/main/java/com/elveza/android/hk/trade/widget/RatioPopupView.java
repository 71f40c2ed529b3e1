package com.elveza.android.hk.trade.widget;

import android.content.Context;

/** The quantities (the whole and parts of what may be sold) to pick one from. */
public class RatioPopupView extends BasePopupView {

    public RatioPopupView(Context context, int width) {
        super(context, width);
    }

    /** The quantities, shown as the labels given or as they are; the ones unknown ("-") are left out. */
    public void setData(String[] quantities, String[] labels) {
        java.util.List<String> values = new java.util.ArrayList<String>();
        java.util.List<String> shown = new java.util.ArrayList<String>();
        for (int i = 0; quantities != null && i < quantities.length; i++) {
            if (!"-".equals(quantities[i])) {
                values.add(quantities[i]);
                shown.add(labels == null ? quantities[i] : labels[i]);
            }
        }
        setRows(values, shown);
    }
}
