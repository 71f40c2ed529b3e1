package com.elveza.android.trade.fragment.credit;

import com.elveza.android.common.presenter.CreditTradePresenter;
import com.elveza.android.common.presenter.DefaultPresenter;
import com.elveza.service.trade.common.CreditTradeType;

/**
 * Guaranteed (collateral) sell variant of the credit sell screen: the credit account's plain sell
 * of stock it holds. Its own log event ids.
 */
public class CreditThunderSellGuaranteeFragment extends CreditThunderSellBaseFragment {

    @Override
    protected CreditTradePresenter loadArguments() {
        return new DefaultPresenter(CreditTradeType.dbpmc);
    }

    @Override
    protected void setupSubclassViews() {
        logger = new CreditThunderActionLogger(activity, "fx.btn.rzrqguaranteesell", "sell");
    }
}
