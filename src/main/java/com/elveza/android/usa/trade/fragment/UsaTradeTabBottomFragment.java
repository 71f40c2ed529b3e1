package com.elveza.android.usa.trade.fragment;

import android.os.Bundle;

import com.elveza.android.hk.trade.fragment.HkTradePositionTabFragment;
import com.elveza.service.hk.trade.common.HkTradeDict;

/** The holdings under the US sell page: the US holdings of the account signed in. */
public class UsaTradeTabBottomFragment extends HkTradePositionTabFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            getArguments().putString("stock_market", HkTradeDict.scdm_usa.getValue());
        }
        super.onCreate(savedInstanceState);
    }
}
