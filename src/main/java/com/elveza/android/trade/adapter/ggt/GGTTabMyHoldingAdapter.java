package com.elveza.android.trade.adapter.ggt;

import android.content.Context;

import com.elveza.android.trade.adapter.TabMyHoldingsAdapter;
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

    public void resetData() {
        clearData();
    }
}
