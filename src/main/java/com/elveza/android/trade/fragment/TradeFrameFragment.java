package com.elveza.android.trade.fragment;

import android.os.Bundle;

import com.elveza.service.trade.bean.CommonEntrust;

/**
 * The A-share trade frame: buy, sell, cancel, holdings and the day's entrusts, one tab each.
 * The activity opens it at a tab with a stock ({@link #switchToStyleModifyEntrust}); the buy and
 * sell pages take the stock from the arguments.
 */
public class TradeFrameFragment extends TradeTabFrameFragment {

    public static final int TAB_BUY = 0;
    public static final int TAB_SELL = 1;
    public static final int TAB_CANCEL = 2;
    public static final int TAB_HOLDINGS = 3;
    public static final int TAB_QUERY = 4;

    private static final String[] PAGES = {
            "com.elveza.android.common.fragment.ABuyFragment",
            "com.elveza.android.common.fragment.ASellFragment",
            "com.elveza.android.trade.fragment.CancelOrderFragment",
            "com.elveza.android.trade.fragment.TradeTabMyHoldingFragment",
            "com.elveza.android.trade.fragment.TradeTabDailyEntrustFragment"};

    @Override
    protected String[] getTabTitles() {
        return getResources().getStringArray(com.elveza.android.trade.R.array.trade_frame_tabs);
    }

    @Override
    protected String[] getPageClassNames() {
        return PAGES;
    }

    /**
     * Shows a tab with a stock; an entrust being modified (its data) and the holder it is
     * entrusted under go to the page too.
     */
    public void switchToStyleModifyEntrust(int tab, String market, String code, String name, boolean modify,
                                           CommonEntrust entrust, String midgateMarket, String midgateGddm) {
        Bundle args = new Bundle();
        args.putString("stock_market", market);
        args.putString("stock_code", code);
        args.putString("stock_name", name);
        args.putBoolean("style_modify_entrust", modify);
        if (entrust != null) {
            args.putSerializable("style_modify_entrust_data", entrust);
        }
        args.putString("MIDGATE_MARKET", midgateMarket);
        args.putString("MIDGATE_GDDM", midgateGddm);
        switchTo(tab, args);
    }
}
