package com.elveza.android.trade.fragment;

import android.os.Bundle;
import android.view.View;

import com.elveza.android.common.fragment.TradeListBaseFragment;
import com.elveza.android.hk.trade.widget.TabLayoutView;
import com.elveza.android.trade.R;

/**
 * A trade account's entrust queries, one tab each: the day's entrusts, the day's deals, past
 * entrusts, past deals. The tabs ({@code R.id.frame_tabs}) are over the page of the tab shown
 * ({@code R.id.content}), which {@link #switchTab} shows and keeps in {@link #fragments}. The page
 * opens at the tab of the argument "tab_position"; {@link #queryTime} is its argument "time", the
 * first day (yyyyMMdd) of the past deals asked for. Whenever the page is shown or a tab is chosen,
 * the tab's list is loaded again ({@link #refreshBlocked}).
 */
public abstract class TradeEntrustBaseFragment extends TradeBaseFragment {

    protected final TradeListBaseFragment[] fragments = new TradeListBaseFragment[4];
    protected int currentPosition;
    protected String queryTime;
    private TabLayoutView tabs;

    /** Shows the page of a tab (and records it in {@link #currentPosition}). */
    protected abstract void switchTab(int position);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        currentPosition = args.getInt("tab_position", 0);
        queryTime = args.getString("time");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trade_entrust;
    }

    @Override
    protected void initViewLastChance() {
        tabs = (TabLayoutView) mRootView.findViewById(R.id.frame_tabs);
        tabs.setStandardTabs(getResources().getStringArray(R.array.trade_entrust_tabs));
        tabs.setTabListener(new TabLayoutView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayoutView.TabItem tabItem) {
                switchTab(tabItem.index);
                refresh();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabs.setCurrentIndex(currentPosition);
        switchTab(currentPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            refresh();
        }
    }

    /** Loads the list of the tab shown again (a page not yet added loads when it is). */
    @Override
    protected void refreshBlocked() {
        if (currentPosition >= 0 && currentPosition < fragments.length && fragments[currentPosition] != null
                && fragments[currentPosition].isAdded()) {
            fragments[currentPosition].refresh();
        }
    }
}
