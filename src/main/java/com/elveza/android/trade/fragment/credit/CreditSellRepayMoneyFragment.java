/*
 * Configures a sell screen on top of CreditSellBaseFragment: it relabels the action button, makes
 * the middle text a link to a web page, and supplies DefaultPresenter and its own list source
 * type. Currency assets are queried again on every visibility change and on every resume. Errors
 * and empty results both go to sendHandlerMessage with code 5, carrying the error text or null.
 */
package com.elveza.android.trade.fragment.credit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.urlbuild.ModuleTargets;
import com.elveza.android.common.adapter.CreditTradeListBaseAdapter;
import com.elveza.android.common.presenter.CreditTradePresenter;
import com.elveza.android.common.presenter.DefaultPresenter;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.trade.R;
import com.elveza.home.config.HomeConfig2;

/**
 * 卖券还款页
 */
public class CreditSellRepayMoneyFragment extends CreditSellBaseFragment {

    @Override
    protected void initViews() {
        super.initViews();
        actionButton.setText(getString(R.string.trade_credit_sell_repay));
        TextView tvQueryContract = (TextView) mRootView.findViewById(R.id.middle_tv);
        tvQueryContract.setText(getString(R.string.trade_credit_click_query_rz_contract));
        // Opens the web module at a URL built from the given path, with islogin "1" and tradeflag
        // "webh5".
        tvQueryContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", HomeConfig2.getInstance().buildUrl("/MarginSearch/FinancingContractDetails_App"));
                bundle.putString("islogin", "1");
                bundle.putString("tradeflag", "webh5");
                ModuleRouter.navigate(mActivity, ModuleTargets.WEB, bundle);
            }
        });
    }

    @Override
    public CreditTradePresenter createPresenter() {
        return new DefaultPresenter();
    }

    @Override
    protected String getMaxNumberHint() {
        // The bond hint is chosen only when a stock is selected and isZhaiQuan is true; with no
        // current stock the plain hint is used.
        return currentStock != null && currentStock.isZhaiQuan() ?
                getString(R.string.trade_credit_bond_sell_repay_money_max_number) :
                getString(R.string.trade_credit_sell_repay_money_max_number);
    }

    @Override
    protected CreditTradeListBaseAdapter.SourceType getSourceType() {
        return CreditTradeListBaseAdapter.SourceType.repaysellFragment;
    }

    @Override
    public void onQuerySuccess(String stockCode, String stockName, String market) {
        super.onQuerySuccess(stockCode, stockName, market);
    }

    @Override
    public void onVisibleChanged(boolean isVisibleToUser) {
        super.onVisibleChanged(isVisibleToUser);
        if (presenter != null) {
            presenter.queryCurrencyAssets();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.queryCurrencyAssets();
        }
    }

    @Override
    public void showError(String error) {
        sendHandlerMessage(5, error);
    }

    @Override
    public void onEmpty(String error) {
        sendHandlerMessage(5, null);
    }
}
