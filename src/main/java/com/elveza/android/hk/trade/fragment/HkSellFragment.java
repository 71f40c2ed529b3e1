/*
 * Configures the shared HK sell page. The HK market code serves as the trade account and as the
 * holdings tab's market. The order type is reset to the HK default on creation and on every
 * loadData.
 */
package com.elveza.android.hk.trade.fragment;

import android.os.Bundle;

import com.elveza.android.common.fragment.HkSellBaseFragment;
import com.elveza.android.common.fragment.TradeTabBaseFragment;
import com.elveza.android.hk.trade.util.HkTradeDictHelper;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.TabMyHoldingsAdapter;
import com.elveza.service.hk.trade.common.HkTradeDict;

/** The HK sell page of the HK trade frame: a holding sold in whole lots, the holdings below. */
public class HkSellFragment extends HkSellBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tradeDict = HkTradeDictHelper.getDefaultOrderType();
    }

    @Override
    protected String getTradeAccount() {
        return HkTradeDict.scdm_hk.getValue();
    }

    @Override
    protected void loadData() {
        // loadData only resets the order type, so each reload puts it back to the default.
        tradeDict = HkTradeDictHelper.getDefaultOrderType();
    }

    @Override
    public void initTabBottom() {
        Bundle argument = new Bundle();
        argument.putSerializable("source_to_position", TabMyHoldingsAdapter.SourceType.sellFragment);
        // The holdings tab learns that it was opened from the sell page and gets the HK market
        // value under "stock_market".
        argument.putString("stock_market", getTradeAccount());
        tradeTabFragment = (TradeTabBaseFragment) showOrCreateFragment(getChildFragmentManager(), R.id.tab_bottom,
                HkTradePositionTabFragment.class, "HkTradePositionTabFragment", -1, -1, false, argument);
        tradeTabFragment.setScrollView(mScrollView);
    }
}
