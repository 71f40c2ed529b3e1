/*
 * Sells stock held as guarantee on a credit account: it keeps the base sell page's views, relabels
 * the action button, and drives the page with a presenter set to the guaranteed sell kind.
 */
package com.elveza.android.trade.fragment.credit;

import com.elveza.android.common.presenter.CreditTradePresenter;
import com.elveza.android.common.presenter.DefaultPresenter;
import com.elveza.android.trade.R;
import com.elveza.service.trade.common.CreditTradeType;

/**
 * 担保品卖出页: a sell of the stock held as guarantee (S).
 */
public class CreditSellGuaranteeFragment extends CreditSellBaseFragment {

    @Override
    protected void initViews() {
        // The base views, including actionButton, must exist before the button's text is set.
        super.initViews();
        actionButton.setText(getString(R.string.trade_credit_guarantee_sell));
    }

    @Override
    public CreditTradePresenter createPresenter() {
        return new DefaultPresenter(CreditTradeType.dbpmc);
    }
}
