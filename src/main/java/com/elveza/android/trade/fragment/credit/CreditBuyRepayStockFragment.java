/*
 * Specialises the credit buy screen for buying to repay, using a RepayPresenter for orders and
 * queries. It adds a link that opens a web page of borrowing contract details. Its bottom tab area
 * is built with three explicit tabs and tagged with its own source type. Becoming visible with a
 * stock already chosen re-queries the credit position. Search changes are forwarded to the handler
 * as message 6.
 */
package com.elveza.android.trade.fragment.credit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.common.adapter.CreditTradeListBaseAdapter;
import com.elveza.android.common.presenter.CreditTradePresenter;
import com.elveza.android.common.presenter.RepayPresenter;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.trade.R;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.home.config.HomeConfig2;
import com.elveza.service.trade.common.UserInfo;

import java.util.ArrayList;

public class CreditBuyRepayStockFragment extends CreditBuyBaseFragment {
    @Override
    protected void applyDefaultSettings() {
        super.applyDefaultSettings();
        titleText.setText(getString(R.string.trade_credit_buy_repay));
        // The middle text opens the web module on the borrowing-contract details page, passing
        // islogin "1" and tradeflag "webh5" with the URL.
        TextView textView = (TextView)mRootView.findViewById(R.id.middle_tv);
        textView.setText(getString(R.string.trade_credit_click_query_rq_contract));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", HomeConfig2.getInstance().getUrl("/MarginSearch/BorrowingContractDetails_App"));
                bundle.putString("islogin", "1");
                bundle.putString("tradeflag", "webh5");
                ModuleRouter.startModule(mActivity, AppModuleConstants.WEB_MODULE, bundle);
            }
        });
    }

    @Override
    public CreditTradePresenter createPresenter() {
        return new RepayPresenter();
    }

    @Override
    public void initBottomTab() {
        mScrollView.scrollTo(0,0);

        // Titles and fragment classes are paired by position, so entries must be added in the same
        // order to both lists; that order is the tab order.
        ArrayList<String> tabTitleList = new ArrayList<String>();
        ArrayList<Class<?>> tabClassList = new ArrayList<Class<?>>();
        tabTitleList.add(mActivity.getString(R.string.credit_hy));
        tabTitleList.add(mActivity.getString(R.string.daily_deal_title));
        tabTitleList.add(mActivity.getString(R.string.daily_entrust_title));
        tabClassList.add(CreditTabHyProductFragment.class);
        tabClassList.add(CreditTabDailyDealFragment.class);
        tabClassList.add(CreditTabDailyEntrustFragment.class);

        Bundle args = new Bundle();
        args.putSerializable("source_to_position", getSourceType());
        args.putSerializable("BUNDLE_KEY_TAB_TITLE_LIST", tabTitleList);
        args.putSerializable("BUNDLE_KEY_TAB_CLASS_LIST", tabClassList);
        tabBottomFragment = (CreditTradeTabBottomFragment) showOrCreateFragment(getChildFragmentManager(), R.id.tab_bottom,
                CreditTradeTabBottomFragment.class, "CreditTradeTabBottomFragment", -1, -1, true, args);
        tabBottomFragment.setScrollView(mScrollView);
    }

    @Override
    protected CreditTradeListBaseAdapter.SourceType getSourceType(){
        return CreditTradeListBaseAdapter.SourceType.repaybuyFragment;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        if (presenter != null && !(TextUtils.isEmpty(stockInput.getText()) || stockInput.getmCurrentCode() == null)) {
            presenter.queryCreditPosition("1", "0", UserInfo.getInstance().getUser().getMainCreditAccount(),
                    stockInput.getmCurrentCode(), "", "", "");
        }
    }

    @Override
    public void onSearchChanged(String s) {
        CreditBuyRepayStockFragment.this.sendHandlerMessage(6, s);
    }

    @Override
    public void onSearchCleared(String s) {
        // Uses the same message as onSearchChanged but passes null instead of the text, letting
        // the handler treat it as cleared.
        CreditBuyRepayStockFragment.this.sendHandlerMessage(6, null);
    }

    @Override
    protected void clearStatusText() {
        // Extends the base clearing by emptying and hiding the remaining-number text, which is
        // shown only on this screen.
        super.clearStatusText();
        remainNumberText.setText("");
        remainNumberText.setVisibility(View.GONE);
    }
}
