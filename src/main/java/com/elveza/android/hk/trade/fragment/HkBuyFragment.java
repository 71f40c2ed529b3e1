/*
 * Configures the shared HK buy page for the HK market. MarketCode.HK serves both as the trade code
 * and as the trade account, and the default order type is chosen on creation. The holdings tab
 * below is opened with the same market.
 */
package com.elveza.android.hk.trade.fragment;

import android.os.Bundle;

import com.elveza.android.common.constant.MarketCode;
import com.elveza.android.common.fragment.HkBuyBaseFragment;
import com.elveza.android.common.fragment.TradeTabBaseFragment;
import com.elveza.android.hk.trade.util.HkTradeDictHelper;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.TabMyHoldingsAdapter;

/** The HK buy page of the HK trade frame: an HK stock bought in whole lots, the holdings below. */
public class HkBuyFragment extends HkBuyBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the HK default order type replaces whatever the base set
        // up.
        selectedDict = HkTradeDictHelper.getDefaultOrderType();
    }

    @Override
    protected String getTradeCode() {
        return MarketCode.HK;
    }

    @Override
    protected String getTradeAccount() {
        return getTradeCode();
    }

    @Override
    protected void updateSubmitButtonText() {
        entrustButton.setText(R.string.trade_buy_button);
    }

    @Override
    public void initTabBottom() {
        Bundle argument = new Bundle();
        // The tab learns that it was opened from the buy page and which market to list;
        // "stock_market" is the same key that HkPositionListFragment reads.
        argument.putSerializable("source_to_position", TabMyHoldingsAdapter.SourceType.buyFragment);
        argument.putString("stock_market", getTradeCode());
        tradeTabFragment = (TradeTabBaseFragment) showOrCreateFragment(getChildFragmentManager(), R.id.tab_bottom,
                HkTradePositionTabFragment.class, "HkTradePositionTabFragment", -1, -1, false, argument);
        tradeTabFragment.setScrollView(mScrollView);
    }
}
