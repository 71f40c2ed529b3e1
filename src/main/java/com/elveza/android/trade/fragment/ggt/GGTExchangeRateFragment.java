package com.elveza.android.trade.fragment.ggt;

import com.elveza.android.trade.fragment.TradeTabFrameFragment;

/**
 * The HK connect exchange rates, shown by the trade frame for the flag "ggtExchangeRate".
 * Nothing in the app says what it holds: it tells that the function is unavailable.
 */
public class GGTExchangeRateFragment extends TradeTabFrameFragment.UnavailablePage {
}
