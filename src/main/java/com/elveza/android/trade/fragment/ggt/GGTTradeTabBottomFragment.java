package com.elveza.android.trade.fragment.ggt;

import com.elveza.android.trade.fragment.TradeTabBottomFragment;

/**
 * Under the HK connect buy and sell pages: the HK connect holdings and the day's HK connect
 * entrusts, one tab each.
 */
public class GGTTradeTabBottomFragment extends TradeTabBottomFragment {

    private static final String[] PAGES = {
            GGTTradeTabMyHoldingFragment.class.getName(),
            GGTDailyEntrustFragment.class.getName()};

    @Override
    protected String[] getPageClassNames() {
        return PAGES;
    }
}
