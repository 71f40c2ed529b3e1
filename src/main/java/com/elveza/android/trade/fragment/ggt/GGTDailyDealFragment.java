package com.elveza.android.trade.fragment.ggt;

import com.elveza.android.trade.R;
import com.elveza.service.trade.req.ggt.GgtEntrustQueryRequest;

/**
 * The HK connect deals of the day (5012): the day's entrusts that dealt, with their deal price and
 * quantity.
 */
public class GGTDailyDealFragment extends GGTDailyEntrustFragment {

    @Override
    protected int getMsgId() {
        return GgtEntrustQueryRequest.DAILY_DEALS;
    }

    @Override
    protected String getEmptyTipText() {
        return getString(R.string.tips_empty_daily_deal);
    }
}
