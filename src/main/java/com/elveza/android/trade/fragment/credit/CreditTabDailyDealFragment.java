/*
 * Cuts the day's credit entrust list down to the rows that dealt, then hands that subset to the
 * entrust list's own display, with an empty text of its own.
 */
package com.elveza.android.trade.fragment.credit;

import com.elveza.android.trade.R;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.service.trade.bean.MGDailyEntrust;

import java.util.ArrayList;
import java.util.List;

/**
 * 当日成交: the day's credit entrusts (1206) that dealt, with what dealt of them.
 */
public class CreditTabDailyDealFragment extends CreditTabDailyEntrustFragment {

    @Override
    protected void updateList(List data) {
        List<MGDailyEntrust> dealt = new ArrayList<MGDailyEntrust>();
        // A null list is read as empty, so the base list shows no rows and its empty text.
        for (Object row : data == null ? new ArrayList<Object>() : data) {
            // A row is kept only when it is an MGDailyEntrust and AccountCipher.isPositive accepts
            // its mCjsl; any other row is dropped.
            if (row instanceof MGDailyEntrust && AccountCipher.isPositive(((MGDailyEntrust) row).mCjsl)) {
                dealt.add((MGDailyEntrust) row);
            }
        }
        super.updateList(dealt);
    }

    @Override
    protected String getEmptyText() {
        return mActivity.getResources().getString(R.string.tips_empty_daily_deal);
    }
}
