package com.elveza.android.trade.fragment.ggt;

import com.elveza.android.trade.fragment.TradeTabFrameFragment;

/**
 * The HK connect account's queries, shown by the trade frame for the flag "ggtTradeQuery".
 * Nothing in the app says what it holds: it tells that the function is unavailable.
 */
public class GGTQueryFragment extends TradeTabFrameFragment.UnavailablePage {
}
