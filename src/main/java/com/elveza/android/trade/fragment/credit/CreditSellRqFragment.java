/*
 * Configures a sell screen on top of CreditSellBaseFragment that uses CreditRqSellPresenter. After
 * a stock is queried or selected, it asks the presenter for the debt on that stock. Debt errors
 * and empty debt go to sendHandlerMessage with code 4. A reset of the inputs also empties and
 * hides tipText.
 */
package com.elveza.android.trade.fragment.credit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.urlbuild.ModuleTargets;
import com.elveza.android.common.adapter.CreditTradeListBaseAdapter;
import com.elveza.android.common.presenter.CreditTradePresenter;
import com.elveza.android.common.presenter.CreditRqSellPresenter;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.trade.R;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.home.config.HomeConfig2;

/**
 * 融券卖出页
 */
public class CreditSellRqFragment extends CreditSellBaseFragment {

    @Override
    protected void initViews() {
        super.initViews();
        actionButton.setText(R.string.trade_credit_margin_sell);
        TextView textView = (TextView) mRootView.findViewById(R.id.middle_tv);
        textView.setText(getString(R.string.trade_credit_click_query_rq_stock));
        // Opens the web module at a path carrying the margintab=rqtctab query parameter, with
        // islogin "1" and tradeflag "webh5".
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", HomeConfig2.getInstance().buildUrl("/MarginSearch/FinancingTarget_App?margintab=rqtctab"));
                bundle.putString("islogin", "1");
                bundle.putString("tradeflag", "webh5");
                ModuleRouter.navigate(mActivity, ModuleTargets.WEB, bundle);
            }
        });
    }

    @Override
    public CreditTradePresenter createPresenter() {
        return new CreditRqSellPresenter();
    }

    @Override
    protected CreditTradeListBaseAdapter.SourceType getSourceType() {
        return CreditTradeListBaseAdapter.SourceType.rqsellFragment;
    }

    @Override
    public void onQuerySuccess(String stockCode, String stockName, String market) {
        super.onQuerySuccess(stockCode, stockName, market);
        presenter.queryDebt(stockCode, stockName);
    }

    @Override
    public void onSelectionChanged(String stockCode, String stockName, String market) {
        super.onSelectionChanged(stockCode, stockName, market);
        if (AccountCipher.isNotEmpty(stockCode) && AccountCipher.isNotEmpty(stockName)) {
            presenter.queryDebt(stockCode, stockName);
        }
    }

    @Override
    public void showDebtError(String error) {
        sendHandlerMessage(4, error);
    }

    @Override
    public void onDebtEmpty() {
        sendHandlerMessage(4, null);
    }

    @Override
    protected void resetInputs() {
        super.resetInputs();
        tipText.setText("");
        tipText.setVisibility(View.GONE);
    }
}
