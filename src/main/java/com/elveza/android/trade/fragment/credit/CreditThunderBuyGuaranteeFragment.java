package com.elveza.android.trade.fragment.credit;

import com.elveza.android.common.presenter.CreditTradePresenter;
import com.elveza.android.common.presenter.DefaultPresenter;
import com.elveza.service.trade.common.CreditTradeType;

/**
 * Guaranteed (collateral) buy variant of the credit buy screen: the credit account's plain buy,
 * with its own cash. Its own log event ids.
 */
public class CreditThunderBuyGuaranteeFragment extends CreditThunderBuyBaseFragment {

    @Override
    protected CreditTradePresenter loadArguments() {
        return new DefaultPresenter(CreditTradeType.dbpmr);
    }

    @Override
    protected void setupSubclassViews() {
        logger = new CreditThunderActionLogger(activity, "fx.btn.rzrqguaranteebuy", "buy");
    }
}
