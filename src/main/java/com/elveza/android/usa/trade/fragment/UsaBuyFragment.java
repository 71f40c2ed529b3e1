package com.elveza.android.usa.trade.fragment;

import android.os.Bundle;

import com.elveza.android.common.constant.MarketCode;
import com.elveza.android.hk.trade.fragment.HkBuyFragment;
import com.elveza.service.hk.trade.common.HkTradeDict;

/** The US buy page of the US trade frame: a US stock bought at a limit, the US holdings below. */
public class UsaBuyFragment extends HkBuyFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedDict = HkTradeDict.wtsx_usa_xjp;
    }

    @Override
    protected String getTradeCode() {
        return MarketCode.USA;
    }
}
