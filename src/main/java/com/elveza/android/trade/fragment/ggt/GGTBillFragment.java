package com.elveza.android.trade.fragment.ggt;

import com.elveza.android.trade.fragment.TradeBillFragment;

/**
 * The HK connect account's delivery statement, shown by the trade frame for the flag "ggtTradeBill":
 * the HK connect deals between the days chosen (5002), in HKD.
 */
public class GGTBillFragment extends TradeBillFragment {

    @Override
    protected int getMsgId() {
        return 5002;
    }
}
