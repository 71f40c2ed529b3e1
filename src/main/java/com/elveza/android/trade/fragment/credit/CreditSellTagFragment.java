package com.elveza.android.trade.fragment.credit;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.elveza.android.trade.fragment.TradeTabFrameFragment;
import com.elveza.service.trade.bean.CommonEntrust;

/**
 * The credit frame's sell tab: guaranteed sell, short sell and sell to repay money, one sub tab
 * each; the sub tab first shown is the argument "sub_tab_position".
 */
public class CreditSellTagFragment extends TradeTabFrameFragment {

    private static final String[] PAGES = {
            "com.elveza.android.trade.fragment.credit.CreditSellGuaranteeFragment",
            "com.elveza.android.trade.fragment.credit.CreditSellRqFragment",
            "com.elveza.android.trade.fragment.credit.CreditSellRepayMoneyFragment"};
    private static final String[] TITLES = {"担保品卖出", "融券卖出", "卖券还款"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("sub_tab_position")) {
            getArguments().putInt("tab_position", getArguments().getInt("sub_tab_position"));
        }
    }

    @Override
    protected String[] getTabTitles() {
        return TITLES;
    }

    @Override
    protected String[] getPageClassNames() {
        return PAGES;
    }

    /** Shows the sub tab of an entrust's kind with its stock (an entrust to change). */
    public void applyStyleModifyEntrust(int stockType, String market, String code, String name, boolean isDepthTrade,
                                        CommonEntrust data, String price, String count, boolean isPositionChanged) {
        Bundle args = new Bundle();
        args.putString("stock_market", market);
        args.putString("stock_code", code);
        args.putString("stock_name", name);
        args.putBoolean("style_modify_entrust", true);
        args.putSerializable("style_modify_entrust_data", data);
        args.putString("price", price);
        args.putString("count", count);
        switchTo(Math.max(0, Math.min(stockType, PAGES.length - 1)), args);
    }

    /** The container the pages' keyboards go into. */
    public LinearLayout getContainer() {
        return getBottomLayout();
    }

    /** The account changed: the sub tab shown loads again. */
    public void onAccountChanged() {
        refreshTabs();
    }
}
