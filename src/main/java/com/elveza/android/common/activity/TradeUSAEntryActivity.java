package com.elveza.android.common.activity;

/**
 * The way into the US trade ("dfcft://usatrade?", "dfcft://usatradelogin?", the router's "usa"
 * and "usaLogin"): the same HK/US account is signed in, then the US trade frame opens when the app
 * has it.
 */
public class TradeUSAEntryActivity extends TradeHKEntryActivity {

    @Override
    protected String getFrameActivityName() {
        return "com.elveza.android.usa.trade.activity.UsaTradeFrameActivity";
    }

    @Override
    protected String getQuickTradeUrlPrefix() {
        return "dfcft://usatrade?";
    }

    @Override
    protected String getLoginUrlPrefix() {
        return "dfcft://usatradelogin?";
    }
}
