package com.elveza.android.usa.trade.fragment;

import android.support.v4.app.Fragment;

import com.elveza.android.hk.trade.fragment.HkTradeFrameFragment;
import com.elveza.service.hk.trade.common.HkTradeDict;

/** The US trade frame: the HK frame's tabs for the US account, with the US buy and sell pages. */
public class UsaTradeFrameFragment extends HkTradeFrameFragment {

    @Override
    protected Fragment createTabFragment(int tab) {
        return tab == 0 ? newTab(UsaBuyFragment.class) : tab == 1 ? newTab(UsaSellFragment.class) : super.createTabFragment(tab);
    }

    @Override
    protected String getMarketCode() {
        return HkTradeDict.scdm_usa.getValue();
    }
}
