package com.elveza.android.trade.fragment.credit;

import com.elveza.android.common.presenter.CreditTradePresenter;
import com.elveza.android.common.presenter.DefaultPresenter;
import com.elveza.android.trade.R;
import com.elveza.service.trade.common.CreditTradeType;

/**
 * 担保品买入页: a buy with the account's own cash (B), the stock bought a guarantee.
 */
public class CreditBuyGuaranteeFragment extends CreditBuyBaseFragment {

    @Override
    protected void applyDefaultSettings() {
        super.applyDefaultSettings();
        titleText.setText(getString(R.string.trade_credit_guarantee_buy));
    }

    @Override
    public CreditTradePresenter createPresenter() {
        return new DefaultPresenter(CreditTradeType.dbpmr);
    }
}
