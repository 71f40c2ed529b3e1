package com.elveza.android.usa.trade.activity;

import android.support.v4.app.Fragment;

import com.elveza.android.hk.trade.activity.HkTradeFrameActivity;
import com.elveza.android.usa.trade.fragment.UsaTradeFrameFragment;

/** The US trade screen: the US frame, or the page the "tradeflag" names. */
public class UsaTradeFrameActivity extends HkTradeFrameActivity {

    @Override
    protected Class<? extends Fragment> getFrameClass() {
        return UsaTradeFrameFragment.class;
    }

    @Override
    protected String getUrlPrefix() {
        return "dfcft://usatrade?";
    }
}
