package com.elveza.android.trade.fragment.ggt;

import android.os.Bundle;
import android.view.View;

import com.elveza.android.trade.R;
import com.elveza.android.trade.fragment.TradeTabFrameFragment;

/**
 * The HK connect trade frame: buy, sell, holdings and query, one tab each; the activity opens it
 * at a tab with a stock ({@link #switchToStock}).
 */
public class GGTFrameFragment extends TradeTabFrameFragment {

    private static final String[] PAGES = {
            "com.elveza.android.trade.fragment.ggt.GGTTradeThunderBuyFragment",
            "com.elveza.android.trade.fragment.ggt.GGTTradeThunderSellFragment",
            "com.elveza.android.trade.fragment.ggt.GGTTradeHoldingFragment",
            "com.elveza.android.trade.fragment.ggt.GGTQueryFragment"};

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // the pages' HK connect flag, as the stock screen hands it: 3, the channel the account may use
            getArguments().putInt("GGT_FLAG", 3);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected String[] getTabTitles() {
        return getResources().getStringArray(R.array.trade_ggt_frame_tabs);
    }

    @Override
    protected String[] getPageClassNames() {
        return PAGES;
    }
}
