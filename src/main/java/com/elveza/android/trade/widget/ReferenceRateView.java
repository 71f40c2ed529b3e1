package com.elveza.android.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The reference rate (HKD to RMB) of the HK connect buy page's channel: set by
 * {@link #setReferenceRate}, shown by {@link #update}.
 */
public class ReferenceRateView extends TextView {

    private String rate = "";

    public ReferenceRateView(Context context) {
        super(context);
    }

    public ReferenceRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReferenceRate(String rate) {
        this.rate = rate == null ? "" : rate;
    }

    public void update() {
        setText(rate.length() == 0 ? "" : getResources().getString(com.elveza.android.trade.R.string.ggt_reference_rate, rate));
    }
}
