package com.elveza.android.trade.fragment.credit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.elveza.android.hk.trade.widget.TabLayoutView;
import com.elveza.android.trade.R;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.credit.CreditProduct;
import com.elveza.service.trade.req.credit.HoldingsRequestBuilder;
import com.elveza.service.trade.response.credit.HoldingsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Under the credit buy and sell pages: the credit holdings and the day's credit entrusts, one tab
 * each, or the tabs the page names ("BUNDLE_KEY_TAB_TITLE_LIST", "BUNDLE_KEY_TAB_CLASS_LIST"). It
 * keeps the holdings' cost prices, which the price keyboard offers for the stock entrusted
 * ({@link #getBottomText}). The page it sits under is the argument "source_to_position".
 */
public class CreditTradeTabBottomFragment extends TradeBaseFragment {

    private final List<String> titles = new ArrayList<String>();
    private final List<Class<?>> pages = new ArrayList<Class<?>>();
    private final Map<String, String> costPrices = new HashMap<String, String>();
    private TabLayoutView tabs;
    private ScrollView scrollView;
    private int current = -1;

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        if (args.containsKey("BUNDLE_KEY_TAB_CLASS_LIST")) {
            titles.addAll((List<String>) args.getSerializable("BUNDLE_KEY_TAB_TITLE_LIST"));
            pages.addAll((List<Class<?>>) args.getSerializable("BUNDLE_KEY_TAB_CLASS_LIST"));
        } else {
            for (String title : getResources().getStringArray(R.array.trade_bottom_tabs)) {
                titles.add(title);
            }
            pages.add(CreditTabHoldFragment.class);
            pages.add(CreditTabDailyEntrustFragment.class);
        }
        mRootView = inflater.inflate(R.layout.fragment_trade_tab_bottom, container, false);
        tabs = (TabLayoutView) mRootView.findViewById(R.id.bottom_tabs);
        tabs.setStandardTabs(titles.toArray(new String[0]));
        tabs.setTabListener(new TabLayoutView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayoutView.TabItem tabItem) {
                showPage(tabItem.index);
            }
        });
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabs.setCurrentIndex(0);
        showPage(0);
        queryCostPrices();
    }

    /** The scroll view of the page above, which the lists scroll in. */
    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /** The cost price of a held stock (its code), "" when it is not held. */
    public String getBottomText(String stockCode) {
        String price = stockCode == null ? null : costPrices.get(stockCode);
        return price == null ? "" : price;
    }

    /** Loads the tab shown and the cost prices again. */
    @Override
    public void refresh() {
        Fragment page = getChildFragmentManager().findFragmentByTag(tag(current));
        if (page instanceof TradeBaseFragment) {
            ((TradeBaseFragment) page).refresh();
        }
        queryCostPrices();
    }

    private String tag(int index) {
        return "credit_bottom_page_" + index;
    }

    private void showPage(int index) {
        current = index;
        Bundle args = new Bundle();
        if (getArguments() != null) {
            args.putAll(getArguments());
        }
        args.putBoolean("hasTitleDividerLine", true);
        showOrCreateFragment(getChildFragmentManager(), R.id.bottom_content,
                pages.get(index).asSubclass(Fragment.class), tag(index), -1, -1, false, args);
    }

    private void queryCostPrices() {
        sendRequest(new TradeNetworkRequest(new HoldingsRequestBuilder("", "", "").build(), 0, null));
    }

    @Override
    protected void completed(TradeResponse response) {
        if (response instanceof TradeNetworkResponse
                && ((TradeNetworkResponse) response).getHeader().getmMsgId() == 1205) {
            HoldingsResponse holdings = new HoldingsResponse((TradeNetworkResponse) response);
            if (holdings.isSuccess() && holdings.getProductList() != null) {
                costPrices.clear();
                for (CreditProduct p : holdings.getProductList()) {
                    if (!TextUtils.isEmpty(p.zqdm)) {
                        costPrices.put(p.zqdm, p.cbjg);
                    }
                }
            }
        }
    }
}
