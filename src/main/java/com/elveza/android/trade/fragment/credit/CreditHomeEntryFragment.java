package com.elveza.android.trade.fragment.credit;

import com.elveza.android.trade.fragment.TradeTabFrameFragment;

/**
 * The credit account's home entry, shown by the trade frame for the flag "credithome".
 * Nothing in the app says what it holds: it tells that the function is unavailable.
 */
public class CreditHomeEntryFragment extends TradeTabFrameFragment.UnavailablePage {
}
