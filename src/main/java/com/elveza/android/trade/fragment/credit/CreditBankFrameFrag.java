package com.elveza.android.trade.fragment.credit;

import com.elveza.android.trade.fragment.bank.BankFrameFragment;

/**
 * The credit account's bank transfers, shown by the trade frame for the flag "credityzzz": the
 * bank transfer pages of the logged in account.
 */
public class CreditBankFrameFrag extends BankFrameFragment {
}
