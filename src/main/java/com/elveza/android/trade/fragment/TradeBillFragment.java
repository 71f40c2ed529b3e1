package com.elveza.android.trade.fragment;

/**
 * The A-share account's delivery statement, shown by the trade frame for the flag "jgd".
 * Nothing in the app says what it holds: it tells that the function is unavailable.
 */
public class TradeBillFragment extends TradeTabFrameFragment.UnavailablePage {
}
