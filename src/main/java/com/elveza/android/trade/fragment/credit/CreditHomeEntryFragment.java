package com.elveza.android.trade.fragment.credit;

/**
 * The credit account's home entry, shown by the trade frame for the flag "credithome": the credit
 * home {@link CreditEntryFragment} under the name the frame gives it.
 */
public class CreditHomeEntryFragment extends CreditEntryFragment {
}
