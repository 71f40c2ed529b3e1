/*
 * Configures the sell screen for the US market: it fixes the trade dictionary to wtsx_usa_xjp,
 * reports scdm_usa as the trade account, turns off the maximum-quantity query, leaves the
 * sell-mode and input-cleared callbacks empty, and mounts a UsaTradeTabBottomFragment under the
 * form.
 */
package com.elveza.android.usa.trade.fragment;

import android.os.Bundle;

import com.elveza.android.common.fragment.HkSellBaseFragment;
import com.elveza.android.trade.adapter.TabMyHoldingsAdapter;
import com.elveza.android.trade.R;
import com.elveza.service.hk.trade.common.HkTradeDict;

public class UsaSellFragment extends HkSellBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here after super.onCreate and again in loadData, so the field holds this value
        // whichever of them runs last.
        tradeDict = HkTradeDict.wtsx_usa_xjp;
        currentMode = defaultMode;
    }

    @Override
    protected boolean isQueryMaxSupported() {
        return false;
    }

    @Override
    protected String getTradeAccount() {
        return HkTradeDict.scdm_usa.getValue();
    }

    @Override
    protected void loadData() {
        tradeDict = HkTradeDict.wtsx_usa_xjp;
    }

    @Override
    public void onSellModeChanged(String sellMode) {

    }

    @Override
    public void onInputCleared() {

    }

    @Override
    public void initTabBottom() {
        mScrollView.scrollTo(0, 0);
        Bundle argument = new Bundle();
        argument.putSerializable("source_to_position", TabMyHoldingsAdapter.SourceType.sellFragment);
        // The argument tells the tab fragment it was opened from the sell screen; the result is
        // cast to UsaTradeTabBottomFragment, matching the class passed in, and then given the
        // scroll view.
        tradeTabFragment = (UsaTradeTabBottomFragment) showOrCreateFragment(
            getChildFragmentManager(), R.id.tab_bottom, UsaTradeTabBottomFragment.class, "UsaTradeTabBottomFragment",
            -1, -1, false, argument);
        tradeTabFragment.setScrollView(mScrollView);
    }

}
