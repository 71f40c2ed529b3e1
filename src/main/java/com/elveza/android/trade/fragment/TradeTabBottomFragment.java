package com.elveza.android.trade.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.elveza.android.hk.trade.widget.TabLayoutView;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.trade.R;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.Position;
import com.elveza.service.trade.req.fund.HoldingsRequest;
import com.elveza.service.trade.response.fund.PositionListResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Under the buy and sell pages: the account's holdings and the day's entrusts, one tab each
 * (pages named by class, shown in the page's scroll view). It also keeps the holdings' cost
 * prices, which the price keyboard offers for the stock being entrusted ({@link #getTabText}).
 * The page it sits under is the argument "source_to_position", passed on to the holdings.
 */
public class TradeTabBottomFragment extends TradeBaseFragment {

    private static final String[] PAGES = {
            "com.elveza.android.trade.fragment.TradeTabMyHoldingFragment",
            "com.elveza.android.trade.fragment.TradeTabDailyEntrustFragment"};

    private TabLayoutView tabs;
    private ScrollView scrollView;
    private String[] logEvents;
    protected final Map<String, String> costPrices = new HashMap<String, String>();
    private int current = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_trade_tab_bottom, container, false);
        tabs = (TabLayoutView) mRootView.findViewById(R.id.bottom_tabs);
        tabs.setStandardTabs(getTabTitles());
        tabs.setTabListener(new TabLayoutView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayoutView.TabItem tabItem) {
                if (logEvents != null && tabItem.index < logEvents.length) {
                    EMLogEvent.onEvent(getContext(), logEvents[tabItem.index]);
                }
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

    public ScrollView getScrollView() {
        return scrollView;
    }

    /** The log events of the tabs, in their order. */
    public void setLogEvents(String[] events) {
        this.logEvents = events;
    }

    /** The cost price of a held stock (its code), "" when it is not held. */
    public String getTabText(String stockCode) {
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
        return "bottom_page_" + index;
    }

    private void showPage(int index) {
        current = index;
        Bundle args = new Bundle();
        if (getArguments() != null) {
            args.putAll(getArguments());
        }
        args.putBoolean("hasTitleDividerLine", true);
        try {
            showOrCreateFragment(getChildFragmentManager(), R.id.bottom_content,
                    Class.forName(getPageClassNames()[index]).asSubclass(Fragment.class), tag(index), -1, -1, false, args);
        } catch (ClassNotFoundException e) {
            showOrCreateFragment(getChildFragmentManager(), R.id.bottom_content,
                    TradeTabFrameFragment.UnavailablePage.class, tag(index), -1, -1, false, args);
        }
    }

    /** The tabs' titles, in their order. */
    protected String[] getTabTitles() {
        return getResources().getStringArray(R.array.trade_bottom_tabs);
    }

    /** The class names of the tabs' pages, in the order of the tabs. */
    protected String[] getPageClassNames() {
        return PAGES;
    }

    protected void queryCostPrices() {
        sendRequest(new TradeNetworkRequest(new HoldingsRequest((short) 303, "", "", "", 0, "").build(), 0, null));
    }

    @Override
    protected void completed(TradeResponse response) {
        if (response instanceof TradeNetworkResponse
                && ((TradeNetworkResponse) response).getHeader().getmMsgId() == 303) {
            PositionListResponse holdings = new PositionListResponse((TradeNetworkResponse) response);
            if (holdings.isSuccess()) {
                costPrices.clear();
                for (Position p : holdings.getPositions()) {
                    if (!TextUtils.isEmpty(p.mZqdm)) {
                        costPrices.put(p.mZqdm, p.mCbjg);
                    }
                }
            }
        }
    }
}
