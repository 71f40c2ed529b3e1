package com.elveza.android.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The customer service line at the foot of a trade home, for its market.
 */
public class CustomerHelpView extends TextView {

    /** The market whose service line is shown. */
    public enum MarketType {
        agu, hk, credit
    }

    private MarketType marketType = MarketType.agu;

    public CustomerHelpView(Context context) {
        this(context, null);
    }

    public CustomerHelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFF999999);
        setText(com.elveza.android.trade.R.string.trade_customer_help);
    }

    public void setMarketType(MarketType marketType) {
        this.marketType = marketType;
    }

    public MarketType getMarketType() {
        return marketType;
    }

    /** Whether the line is the HK connect's. */
    public void setmIsGgt(boolean isGgt) {
        setText(isGgt ? com.elveza.android.trade.R.string.trade_ggt_customer_help
                : com.elveza.android.trade.R.string.trade_customer_help);
    }

    public void setBottomPadding(int padding) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), padding);
    }
}
