package com.elveza.android.trade.fragment.credit;

import android.os.Bundle;

import com.elveza.android.trade.fragment.TradeTabFrameFragment;

/**
 * The credit frame's entrusts and deals tab: the day's entrusts and the day's deals, one sub tab
 * each; the sub tab first shown is the argument "sub_tab_position".
 */
public class CreditTradeEntrustFragment extends TradeTabFrameFragment {

    private static final String[] PAGES = {
            "com.elveza.android.trade.fragment.credit.CreditTabDailyEntrustFragment",
            "com.elveza.android.trade.fragment.credit.CreditTabDailyDealFragment"};
    private static final String[] TITLES = {"当日委托", "当日成交"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("sub_tab_position")) {
            getArguments().putInt("tab_position", getArguments().getInt("sub_tab_position"));
        }
    }

    @Override
    protected String[] getTabTitles() {
        return TITLES;
    }

    @Override
    protected String[] getPageClassNames() {
        return PAGES;
    }
}
