package com.elveza.android.trade.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.util.CustomURL;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;

/**
 * The HK side of the HK/US entry: the trade functions (buy, sell, cancel, holdings, query), each
 * opening the HK trade on its tab, and a line telling the account they trade for.
 */
public class TradeHKEntryFragment extends Fragment {

    private static final String[] FUNCTIONS = {"买入", "卖出", "撤单", "持仓", "查询"};

    private TextView accountView;

    /** The trade link the functions open, with their tab appended. */
    protected String getTradeLink() {
        return "dfcft://hktrade?tab_position=";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        LinearLayout functions = new LinearLayout(getContext());
        for (int i = 0; i < FUNCTIONS.length; i++) {
            final int tab = i;
            TextView function = new TextView(getContext());
            function.setText(FUNCTIONS[i]);
            function.setGravity(Gravity.CENTER);
            function.setPadding(0, 32, 0, 32);
            function.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomURL.handle(getTradeLink() + tab);
                }
            });
            functions.addView(function, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        page.addView(functions);
        accountView = new TextView(getContext());
        accountView.setPadding(32, 16, 32, 16);
        page.addView(accountView);
        refresh();
        return page;
    }

    /** Shows the account the functions trade for, or that they ask to log in first. */
    public void refresh() {
        if (accountView != null) {
            accountView.setText(HkTradeAccountManager.getInstance().isUserAvailable()
                    ? "当前账户 " + HkTradeAccountManager.getInstance().getCurrentFundId() : "登录后交易");
        }
    }
}
