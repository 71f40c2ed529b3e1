package com.elveza.android.trade.adapter.ggt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.TabMyHoldingsAdapter;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.service.trade.bean.ggt.GGTPosition;

import java.util.List;

/**
 * The HK connect holdings list: the rows of {@link TabMyHoldingsAdapter} (values in HKD), under the
 * names the HK connect holdings page calls.
 */
public class GGTTabMyHoldingAdapter extends TabMyHoldingsAdapter<GGTPosition> {

    public GGTTabMyHoldingAdapter(Context context, List<GGTPosition> data) {
        super(context, data);
    }

    public void setHasTitleDivider(boolean hasTitleDivider) {
        setShowTitleDivider(hasTitleDivider);
    }

    /** The profit ratio comes as a fraction, as the holding's detail reads it. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(R.id.holding_ratio)).setText(BigDecimalUtils.formatPercent(getItem(position).getYkbl()));
        return row;
    }

    public void resetData() {
        clearData();
    }
}
