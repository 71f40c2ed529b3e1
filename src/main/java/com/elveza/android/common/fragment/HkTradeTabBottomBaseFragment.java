package com.elveza.android.common.fragment;

import android.support.v4.app.Fragment;

import com.elveza.android.trade.R;

/**
 * The tabs (holdings, orders) that an HK asset page shows under its figures: each tab's page is
 * made once, with the page's arguments, and shown under the tab strip when its tab is chosen.
 */
public abstract class HkTradeTabBottomBaseFragment extends TradeTabBaseFragment {

    @Override
    protected void initFragments() {
        fragments = new HkTradeBaseFragment[tabClasses.size()];
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = (HkTradeBaseFragment) Fragment.instantiate(hostActivity, tabClasses.get(i).getName(), getArguments());
        }
    }

    @Override
    protected void switchTab(int position) {
        getChildFragmentManager().beginTransaction().replace(R.id.tab_content, fragments[position]).commitNowAllowingStateLoss();
    }
}
