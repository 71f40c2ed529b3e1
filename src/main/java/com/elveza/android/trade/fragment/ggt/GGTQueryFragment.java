package com.elveza.android.trade.fragment.ggt;

/**
 * The HK connect account's queries, shown by the trade frame for the flag "ggtTradeQuery" (the HK
 * connect home's "委托成交" and "交易查询") and as the HK connect frame's query tab: the entrust
 * queries of {@link GGTTradeEntrustFragment}.
 */
public class GGTQueryFragment extends GGTTradeEntrustFragment {
}
