package com.elveza.android.trade.fragment.credit;

/** WIP */
public class CreditTabDailyDealFragment extends CreditTabDailyEntrustFragment {
}
