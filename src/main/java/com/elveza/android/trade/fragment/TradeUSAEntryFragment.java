package com.elveza.android.trade.fragment;

/** The US side of the HK/US entry: the same functions, opening the US trade. */
public class TradeUSAEntryFragment extends TradeHKEntryFragment {

    @Override
    protected String getTradeLink() {
        return "dfcft://usatrade?tab_position=";
    }
}
