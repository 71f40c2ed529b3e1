/*
 * Shows each credit holding in the holdings row layout, filling its fields from the product and
 * colouring profit by its sign through TabMyHoldingsAdapter's helpers. The row's buy and sell
 * buttons are always hidden and no tap handler is set, so these rows are read-only.
 */
package com.elveza.android.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.common.adapter.CreditTradeListBaseAdapter;
import com.elveza.android.trade.R;
import com.elveza.service.trade.bean.credit.CreditProduct;

import java.util.List;

/**
 * The credit account's holdings: name and market value (with its currency when the account holds
 * several), profit and its ratio (red for a gain, green for a loss), quantity and the quantity
 * that may be sold, cost and last price.
 */
public class CreditHoldAdapter extends CreditTradeListBaseAdapter<CreditProduct> {

    private boolean showCurrency;
    private int showMode;
    private boolean hasTitleDividerLine;

    public CreditHoldAdapter(Context context, List<CreditProduct> data) {
        super(context, data);
    }

    public void setShowCurrency(boolean showCurrency) {
        this.showCurrency = showCurrency;
    }

    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }

    public void setHasTitleDividerLine(boolean hasTitleDividerLine) {
        this.hasTitleDividerLine = hasTitleDividerLine;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : inflater.inflate(R.layout.item_tab_my_holding, parent, false);
        CreditProduct p = getItem(position);
        TabMyHoldingsAdapter.text(v, R.id.holding_name, p.zqmc);
        // The currency is appended only when the flag is on and the product has one; otherwise the
        // market value is shown alone.
        TabMyHoldingsAdapter.text(v, R.id.holding_value, showCurrency && !TextUtils.isEmpty(p.bz) ? p.zxsz + " " + p.bz : p.zxsz);
        // Profit and ratio share one colour, taken from the sign of the profit, so a ratio is
        // never coloured on its own.
        int color = TabMyHoldingsAdapter.colorOf(p.fdyk);
        TabMyHoldingsAdapter.text(v, R.id.holding_profit, p.fdyk).setTextColor(color);
        // "%" is added only to a non-empty ratio, so "5.2" shows as "5.2%" and an empty ratio
        // stays blank.
        TabMyHoldingsAdapter.text(v, R.id.holding_ratio, TextUtils.isEmpty(p.ykbl) ? "" : p.ykbl + "%").setTextColor(color);
        TabMyHoldingsAdapter.text(v, R.id.holding_quantity, p.zqsl);
        TabMyHoldingsAdapter.text(v, R.id.holding_available, p.kysl);
        TabMyHoldingsAdapter.text(v, R.id.holding_cost, p.cbjg);
        TabMyHoldingsAdapter.text(v, R.id.holding_price, p.zxjg);
        // The divider appears only above the first row, and only when the flag is set.
        v.findViewById(R.id.holding_divider).setVisibility(hasTitleDividerLine && position == 0 ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.holding_actions).setVisibility(View.GONE);
        return v;
    }
}
