package com.elveza.android.trade.fragment.credit;

import com.elveza.android.common.presenter.CreditTradePresenter;
import com.elveza.android.common.presenter.DefaultPresenter;
import com.elveza.android.trade.R;
import com.elveza.service.trade.common.CreditTradeType;

/**
 * Financed buy variant of the credit buy screen: the buy is paid with money financed within the
 * account's financing limit. Its own button text and log event ids.
 */
public class CreditThunderBuyFinancingFragment extends CreditThunderBuyBaseFragment {

    @Override
    protected CreditTradePresenter loadArguments() {
        return new DefaultPresenter(CreditTradeType.rzmr);
    }

    @Override
    protected void onStateRendered() {
        super.onStateRendered();
        buyButton.setText(getString(R.string.trade_credit_financing_buy));
    }

    @Override
    protected void setupSubclassViews() {
        logger = new CreditThunderActionLogger(activity, "fx.btn.rzrqfinancingbuy", "financingbuy");
    }
}
