package com.elveza.android.trade.fragment.credit;

import com.elveza.android.trade.fragment.bank.BankFrameFragment;

/**
 * The credit account's bank transfers, shown by the trade frame for the flag "credityzzz": bank to
 * account, account to bank and the fund flow of the logged in account's credit account, one tab
 * each, their keyboards in the page's keyboard container.
 */
public class CreditBankFrameFrag extends BankFrameFragment {

    private static final Class<?>[] PAGES = {CreditBankToStockFrag.class, CreditStockToBankFragment.class,
            CreditBankBalanceFragment.class};

    @Override
    protected Class<?>[] getPages() {
        return PAGES;
    }
}
