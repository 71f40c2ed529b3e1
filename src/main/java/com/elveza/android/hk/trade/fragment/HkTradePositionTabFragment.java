/*
 * Sets up a bottom tab strip with a single holdings tab, titled from a string resource, that holds
 * HkPositionListFragment and takes its market code from this fragment's arguments through that
 * list page's marketOf.
 */
package com.elveza.android.hk.trade.fragment;

import com.elveza.android.common.fragment.HkTradeBaseFragment;
import com.elveza.android.common.fragment.HkTradeTabBottomBaseFragment;
import com.elveza.android.trade.R;

import java.util.Collections;
import java.util.List;

/** The holdings tab under the HK/US account's assets. */
public class HkTradePositionTabFragment extends HkTradeTabBottomBaseFragment {

    @Override
    protected String[] getTabTitles() {
        return new String[]{getString(R.string.hk_position_tab_holdings)};
    }

    @Override
    protected List<Class<? extends HkTradeBaseFragment>> getTabClasses() {
        // The explicit type witness is needed: without it singletonList would infer a list of
        // Class<HkPositionListFragment>, which does not match the declared return type.
        return Collections.<Class<? extends HkTradeBaseFragment>>singletonList(HkPositionListFragment.class);
    }

    @Override
    protected String getMarketCode() {
        return HkPositionListFragment.marketOf(getArguments());
    }
}
