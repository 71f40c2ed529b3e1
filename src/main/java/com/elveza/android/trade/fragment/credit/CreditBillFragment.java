package com.elveza.android.trade.fragment.credit;

import com.elveza.android.trade.fragment.TradeBillFragment;

/**
 * The credit account's delivery statement, shown by the trade frame for the flag "creditBill": the
 * credit deals between the days chosen (1210).
 */
public class CreditBillFragment extends TradeBillFragment {

    @Override
    protected int getMsgId() {
        return 1210;
    }
}
