package com.elveza.android.hk.trade.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elveza.android.common.fragment.HkThunderRevokeFragment;
import com.elveza.android.common.fragment.HkTradeFrameBaseFragment;
import com.elveza.keyboard.base.KeyboardManager;
import com.elveza.service.hk.trade.common.HkTradeDict;

/** The HK trade frame: buy, sell, revoke, entrusts and deals, holdings of the HK account signed in. */
public class HkTradeFrameFragment extends HkTradeFrameBaseFragment {

    @Override
    protected Fragment createTabFragment(int tab) {
        Class<? extends Fragment> page = tab == 0 ? HkBuyFragment.class : tab == 1 ? HkSellFragment.class
                : tab == 2 ? HkThunderRevokeFragment.class : tab == 3 ? HkTradeEntrustDealTabFragment.class
                : HkTradePositionFragment.class;
        return newTab(page);
    }

    /** A tab's page, given the stock the frame opened with and the frame's market. */
    protected Fragment newTab(Class<? extends Fragment> page) {
        Bundle args = new Bundle();
        args.putString("stock_code", stockCode);
        args.putString("stock_name", stockName);
        args.putString("stock_market", getMarketCode());
        return Fragment.instantiate(getContext(), page.getName(), args);
    }

    /** The title bar's refresh: the tab shown asks its data again (each page shows its own loading). */
    @Override
    protected void requestCurrentData() {
        refresh2();
        titleBar.completeRefresh();
    }

    /** The trade keyboard is the frame's popup: back closes it first. */
    @Override
    public boolean closePopupIfShown() {
        return KeyboardManager.getInstance().isShowing();
    }

    @Override
    public void hidePopup() {
        KeyboardManager.getInstance().dismiss();
    }

    @Override
    protected String getMarketCode() {
        return HkTradeDict.scdm_hk.getValue();
    }
}
