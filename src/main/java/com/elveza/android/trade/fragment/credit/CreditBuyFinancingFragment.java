package com.elveza.android.trade.fragment.credit;

import com.elveza.android.common.presenter.CreditTradePresenter;
import com.elveza.android.common.presenter.DefaultPresenter;
import com.elveza.android.trade.R;
import com.elveza.service.trade.common.CreditTradeType;

/**
 * 融资买入页: a buy with money the broker lends (RZB), within the financing limit left.
 */
public class CreditBuyFinancingFragment extends CreditBuyBaseFragment {

    @Override
    protected void applyDefaultSettings() {
        super.applyDefaultSettings();
        titleText.setText(getString(R.string.trade_credit_financing_buy));
    }

    @Override
    public CreditTradePresenter createPresenter() {
        return new DefaultPresenter(CreditTradeType.rzmr);
    }
}
