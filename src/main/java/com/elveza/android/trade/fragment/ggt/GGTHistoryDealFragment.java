package com.elveza.android.trade.fragment.ggt;

import com.elveza.android.trade.R;
import com.elveza.service.trade.req.ggt.GgtEntrustQueryRequest;

/**
 * The HK connect deals of past days (5015), over the period of {@link GGTHistoryEntrustFragment}.
 */
public class GGTHistoryDealFragment extends GGTHistoryEntrustFragment {

    @Override
    protected int getMsgId() {
        return GgtEntrustQueryRequest.HISTORY_DEALS;
    }

    @Override
    protected String getEmptyTipText() {
        return getString(R.string.tips_empty_history_deal);
    }
}
