package com.elveza.android.trade.fragment.credit;

/** WIP */
public class CreditTabHyProductFragment extends CreditTabDailyEntrustFragment {
}
