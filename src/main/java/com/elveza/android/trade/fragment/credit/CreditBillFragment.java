package com.elveza.android.trade.fragment.credit;

import com.elveza.android.trade.fragment.TradeTabFrameFragment;

/**
 * The credit account's delivery statement, shown by the trade frame for the flag "creditBill".
 * Nothing in the app says what it holds: it tells that the function is unavailable.
 */
public class CreditBillFragment extends TradeTabFrameFragment.UnavailablePage {
}
