/*
 * Binds positions to holding rows and colours profit and ratio by the sign of the profit. The
 * static helpers text and colorOf are shared with CreditHoldAdapter. A tap on a row either reports
 * the holding through the inherited click callback (on the holdings page) or opens the row's buy,
 * sell and quote buttons. At most one row is open at a time, tracked by openRow. clearData resets
 * that row so it does not carry over to new data.
 */
package com.elveza.android.trade.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.common.adapter.TradeListAdapter;
import com.elveza.android.trade.R;
import com.elveza.service.trade.bean.Position;

import java.math.BigDecimal;
import java.util.List;

/**
 * The rows of the holdings: name and market value, profit and its ratio (red for a gain, green
 * for a loss), quantity and the quantity that may be sold, cost and last price. Tapping a row
 * opens its buttons (buy, sell, quote); on the holdings page a tap opens the holding's detail
 * instead. With mixed currencies the currency follows the market value.
 */
public class TabMyHoldingsAdapter<P extends Position> extends TradeListAdapter<P> {

    /** The page the holdings are shown under. */
    public enum SourceType {
        positionFragment, buyFragment, sellFragment
    }

    /**
     * Red for a gain, green for a loss, and the plain text colour for zero or for a value that is
     * not a number.
     */
    private static final int RED = Color.parseColor("#E64545");
    private static final int GREEN = Color.parseColor("#2AA155");
    private static final int TEXT = Color.parseColor("#333333");

    /**
     * The holdings page is the default, and setSourceType maps null back to it.
     */
    private SourceType sourceType = SourceType.positionFragment;
    private boolean mixedCurrency;
    private boolean showTitleDivider;
    /**
     * The position whose buttons are open, or -1 for none.
     */
    private int openRow = -1;

    public TabMyHoldingsAdapter(Context context, List<P> data) {
        super(context, data);
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType == null ? SourceType.positionFragment : sourceType;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public void setMixedCurrency(boolean mixedCurrency) {
        this.mixedCurrency = mixedCurrency;
    }

    public void setShowTitleDivider(boolean showTitleDivider) {
        this.showTitleDivider = showTitleDivider;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : inflater.inflate(R.layout.item_tab_my_holding, parent, false);
        final Position p = getItem(position);
        text(v, R.id.holding_name, p.mZqmc);
        String value = p.mZxsz;
        // The currency is added only in mixed mode and only when the holding has one.
        if (mixedCurrency && !TextUtils.isEmpty(p.mMoneyType)) {
            value = value + " " + p.mMoneyType;
        }
        text(v, R.id.holding_value, value);
        int color = colorOf(p.mFdyk);
        text(v, R.id.holding_profit, p.mFdyk).setTextColor(color);
        text(v, R.id.holding_ratio, TextUtils.isEmpty(p.mYkbl) ? "" : p.mYkbl + "%").setTextColor(color);
        text(v, R.id.holding_quantity, p.mZqsl);
        text(v, R.id.holding_available, p.mKysl);
        text(v, R.id.holding_cost, p.mCbjg);
        text(v, R.id.holding_price, p.mZxjg);
        v.findViewById(R.id.holding_divider).setVisibility(showTitleDivider && position == 0 ? View.VISIBLE : View.GONE);
        View actions = v.findViewById(R.id.holding_actions);
        // Only the open row shows its buttons, so opening another row closes the last one on the
        // next redraw.
        actions.setVisibility(position == openRow ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.holding_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the holdings page with a callback set, a tap reports the holding's detail and
                // never opens the buttons.
                if (sourceType == SourceType.positionFragment && clickCallback != null) {
                    clickCallback.onHoldingClick(getData(), position);
                    return;
                }
                // Toggles: tapping row 2 when it is open sets -1 and closes it; tapping row 2
                // while row 0 is open opens row 2 instead.
                openRow = openRow == position ? -1 : position;
                notifyDataSetChanged();
            }
        });
        v.findViewById(R.id.holding_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCallback != null) {
                    // The buttons report the holding bound at this position, captured when the row
                    // was bound.
                    clickCallback.onBuyBtnClick(p.mZqdm, p.mZqmc);
                }
            }
        });
        v.findViewById(R.id.holding_sell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCallback != null) {
                    clickCallback.onSellBtnClick(p.mZqdm, p.mZqmc, p.mMarket, p.mGddm);
                }
            }
        });
        v.findViewById(R.id.holding_quote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCallback != null) {
                    clickCallback.onHqBtnClick(p.mZqdm, p.mZqmc);
                }
            }
        });
        return v;
    }

    /**
     * Shows null as blank and returns the view so callers can style it.
     */
    static TextView text(View row, int id, String value) {
        TextView t = (TextView) row.findViewById(id);
        t.setText(value == null ? "" : value);
        return t;
    }

    /**
     * Reads the sign of the trimmed amount: "12.5" gives red, " -3 " gives green, and "0.00" gives
     * the text colour. A null or unreadable amount throws inside the try and also gives the text
     * colour.
     */
    static int colorOf(String amount) {
        try {
            int sign = new BigDecimal(amount.trim()).signum();
            return sign > 0 ? RED : sign < 0 ? GREEN : TEXT;
        } catch (RuntimeException e) {
            return TEXT;
        }
    }

    @Override
    public void clearData() {
        // Reset before the data is cleared so an open position never points into a different list.
        openRow = -1;
        super.clearData();
    }
}
