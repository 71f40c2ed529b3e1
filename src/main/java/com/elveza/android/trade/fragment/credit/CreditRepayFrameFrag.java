package com.elveza.android.trade.fragment.credit;

import com.elveza.android.trade.fragment.TradeTabFrameFragment;

/**
 * The credit account's repayment frame, shown by the trade frame for the flag "creditrepay": the
 * direct cash repayment and the direct stock repayment, one tab each.
 */
public class CreditRepayFrameFrag extends TradeTabFrameFragment {

    private static final String[] PAGES = {
            "com.elveza.android.trade.fragment.credit.CreditCashRepayFragment",
            "com.elveza.android.trade.fragment.credit.CreditStockRepayFragment"};
    private static final String[] TITLES = {"直接还款", "直接还券"};

    @Override
    protected String[] getTabTitles() {
        return TITLES;
    }

    @Override
    protected String[] getPageClassNames() {
        return PAGES;
    }
}
