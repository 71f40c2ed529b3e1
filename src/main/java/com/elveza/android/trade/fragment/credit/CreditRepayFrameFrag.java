package com.elveza.android.trade.fragment.credit;

import com.elveza.android.trade.fragment.TradeTabFrameFragment;

/**
 * The credit account's repayment frame, shown by the trade frame for the flag "creditrepay".
 * Nothing in the app says what it holds: it tells that the function is unavailable.
 */
public class CreditRepayFrameFrag extends TradeTabFrameFragment.UnavailablePage {
}
