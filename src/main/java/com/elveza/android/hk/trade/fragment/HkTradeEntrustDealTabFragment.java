/*
 * A two-tab page under the trade frame, with the entrusts tab first and the deals tab second. Each
 * title is paired by index with the page class at the same place in the class list.
 */
package com.elveza.android.hk.trade.fragment;

import com.elveza.android.common.fragment.HkTradeBaseFragment;
import com.elveza.android.common.fragment.HkTradeTabBottomBaseFragment;
import com.elveza.android.trade.R;

import java.util.Arrays;
import java.util.List;

/** The HK/US trade frame's "entrusts and deals" tab: the account's entrusts and its deals. */
public class HkTradeEntrustDealTabFragment extends HkTradeTabBottomBaseFragment {

    /**
     * Keep this order in step with getTabClasses, because title i labels class i.
     */
    @Override
    protected String[] getTabTitles() {
        return new String[]{getString(R.string.hk_trade_tab_entrusts), getString(R.string.hk_trade_tab_deals)};
    }

    @Override
    protected List<Class<? extends HkTradeBaseFragment>> getTabClasses() {
        return Arrays.<Class<? extends HkTradeBaseFragment>>asList(HkTradeHistoryEntrustFragment.class,
                HkTradeHistoryDealFragment.class);
    }

    /**
     * The market comes from this fragment's arguments through HkPositionListFragment.marketOf, the
     * same way as in the holdings tab.
     */
    @Override
    protected String getMarketCode() {
        return HkPositionListFragment.marketOf(getArguments());
    }
}
