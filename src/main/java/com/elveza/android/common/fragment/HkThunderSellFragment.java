package com.elveza.android.common.fragment;

import com.elveza.android.trade.R;

/**
 * The stock page's quick HK/US sell panel: the holding's quantity that may be sold, the position
 * buttons in whole lots, and the sell order with its checks.
 */
public class HkThunderSellFragment extends HkThunderBuyFragment {

    @Override
    protected boolean isBuy() {
        return false;
    }

    @Override
    protected String getEntrustLabel() {
        return getString(R.string.hk_direction_entrust_sell);
    }

    @Override
    protected int getKeyCode() {
        return -28;
    }
}
