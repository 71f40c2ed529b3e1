/*
 * Frame page for HK and US trading: it reads the start tab and stock from arguments, builds a
 * title bar with an account-switch popup, and hosts five tabs (buy, sell, revoke, entrust/deal,
 * position) in a sliding tab view. A page change sets tabPosition and calls refresh2. The
 * refreshBlocked that follows tells every other tab it is invisible and refreshes the selected
 * one. onResume re-reads the current account into the popup and title, and after a pause it also
 * refreshes the buy or sell panel. Subclasses supply the tab fragments, the data request and the
 * popup handling.
 */
package com.elveza.android.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.elveza.android.common.view.HkTradePopupAccountView;
import com.elveza.android.common.view.OnAccountSwitchViewListener;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.AccountListAdapter;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.android.trade.widget.TradePopupAccountViewV3;
import com.elveza.android.trade.widget.TradeTitleBar;
import com.elveza.android.ui.view.sliding.v2.AbSlidingTabViewV2;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.service.hk.trade.bean.HkUser;
import com.elveza.service.hk.trade.common.HkTradeDict;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;
import com.elveza.service.trade.bean.User;

import java.util.ArrayList;
import java.util.List;

import skin.lib.SkinManager;

/**
 * 港股frame
 *
 */
public abstract class HkTradeFrameBaseFragment extends HkTradeBaseFragment {

    /**
     * Tab fragments in tab order. refreshBlocked indexes this list by tabPosition, and
     * refreshBuySellPanel expects index 0 to be a buy fragment and index 1 a sell fragment.
     */
    protected List<Fragment> fragments;
    /**
     * Index of the selected tab, taken first from the tab_position argument and then from page
     * changes.
     */
    protected int tabPosition = 0;
    protected int subTabPosition = 0;
    private HkTradePopupAccountView accountView;
    private LinearLayout accountContainer;

    /**
     * 市场
     */
    protected String stockMarket;

    /**
     * 股票代码
     */

    protected String stockCode;

    /**
     * 股票名称
     */

    protected String stockName;


    /**
     * Static, so it holds the simple name of the last instance created and is shared by all
     * instances and subclasses.
     */
    protected static String TAG;
    protected AbSlidingTabViewV2 tabView;

    public void setAccountContainer(LinearLayout accountContainer) {
        this.accountContainer = accountContainer;
    }

    public LinearLayout getAccountContainer() {
        return accountContainer;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hk_trade_frame;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        // Each key is read only when present, so absent keys keep the defaults above and the stock
        // fields stay null.
        if (getArguments() != null) {
            if (getArguments().containsKey("tab_position")) {
                tabPosition = getArguments().getInt("tab_position", 0);
            }
            if (getArguments().containsKey("sub_tab_position")) {
                subTabPosition = getArguments().getInt("sub_tab_position");
            }

            if (getArguments().containsKey("stock_market")) {
                stockMarket = getArguments().getString(
                        "stock_market");
            }
            if (getArguments().containsKey("stock_code")) {
                stockCode = getArguments().getString("stock_code");
            }
            if (getArguments().containsKey("stock_name")) {
                stockName = getArguments()
                        .getString("stock_name");
            }
        }
    }

    @Override
    protected void initViews() {
        initTitleBar();
        initTabs();
    }

    private void initTitleBar() {
        // Replaces the title bar that the base class found under tradeTitleBar with the frame's
        // own title bar.
        titleBar = rootView.findViewById(R.id.frame_titlebar_layout);
        // Tapping the top area opens the account popup. accountView is assigned further down in
        // this same UI-thread method, before any tap can be handled.
        getView().findViewById(R.id.top_click_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountView.showPopup(titleBar);
            }
        });

        // getMarketCode returns null in this class unless a subclass overrides it, and
        // equals(null) is false, so the US prefix is used. Only the HK market code selects the HK
        // prefix.
        if (HkTradeDict.scdm_hk.getValue().equals(getMarketCode())) {
            titleBar.setTitleText(getString(R.string.hk_display_name_common_prefix, HkTradeAccountManager.getInstance().getUser().getDisplayName()));
        } else {
            titleBar.setTitleText(getString(R.string.usa_display_name_common_prefix, HkTradeAccountManager.getInstance().getUser().getDisplayName()));
        }

        titleBar.setOnRefreshListener(new TradeTitleBar.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestCurrentData();
            }
        });

        titleBar.setOnLeftClickedListener(new TradeTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClicked() {
                getActivity().onBackPressed();
            }
        });


        titleBar.getmImageArrow().setVisibility(View.VISIBLE);

        //账户弹窗
        accountView = getView().findViewById(R.id.account);
        accountView.initView();

        accountView.setImageArrow(titleBar.getmImageArrow());



        // After a successful switch the popup is closed and the title is rebuilt from the account
        // manager's new user.
        accountView.setmListener(new OnAccountSwitchViewListener<HkUser>(accountView) {

            @Override
            public void onAccountSwitchSuccessListener(HkUser user) {
                super.onAccountSwitchSuccessListener(user);
                hidePopup();
                if (HkTradeDict.scdm_hk.getValue().equals(getMarketCode())) {
                    titleBar.setTitleText(getString(R.string.hk_display_name_common_prefix, HkTradeAccountManager.getInstance().getUser().getDisplayName()));
                } else {
                    titleBar.setTitleText(getString(R.string.usa_display_name_common_prefix, HkTradeAccountManager.getInstance().getUser().getDisplayName()));
                }
            }


        });

        // Routes the popup's progress callbacks to this fragment's dialog and its refresh callback
        // to refreshAccount.
        accountView.setAccountListener(new TradePopupAccountViewV3.AccountViewListener() {
            @Override
            public void onHideProgress() {
                hideProgressDialog();
            }

            @Override
            public void onShowProgress(int resId) {
                showProgressDialog(resId);
            }

            @Override
            public void onAccountRefresh() {
                refreshAccount();
            }
        });
        // The accounts listed in the popup come from the account manager's cache.
        accountView.setmDataSourceListener(new AccountListAdapter.AccountDataSource() {
            @Override
            public ArrayList<? extends User> getAccounts() {
                return HkTradeAccountManager.getInstance().fetchCacheDataForPopWin();
            }

        });
        accountView.setAvaterImageVisible(false);

        accountView.setFuncUserNameColor(getActivity().getResources().getColor(R.color.general_gray1));
        accountView.setArrowImages(R.drawable.login_assets_arrow, R.drawable.login_assets_arrow_up);

        accountView.setBottomButton(getActivity().getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountView.dismissPopup();
            }
        });

        // 隐藏删除按钮
        accountView.setHideDeleteView(true);

    }

    private void initTabs() {
        // Tabs are hosted on the child fragment manager, and one page is kept alive on each side
        // of the current one.
        tabView = rootView.findViewById(R.id.tabSwitchView);
        tabView.setFragmentManager(getChildFragmentManager());
        tabView.getViewPager().setOffscreenPageLimit(1);

        // TAB文字颜色
        tabView.setTabTextColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_13));
        // TAB选中颜色
        tabView.setTabSelectColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_21_1));
        // tab背景色
        tabView.setTabLayoutBackgroundColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_1_1));
        // 底部分割线
        tabView.setBottomDividerLineColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_10));
        // 滑动块
        tabView.setTabIndicateLineColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_3));

        tabView.setShowLine(true);

        // The order must match the titles below, since fragment i is paired with title i.
        fragments = new ArrayList<>();
        // buy
        fragments.add(createTabFragment(0));
        // sell
        fragments.add(createTabFragment(1));
        // revoke
        fragments.add(createTabFragment(2));
        //委托成交
        fragments.add(createTabFragment(3));
        //持仓
        fragments.add(createTabFragment(4));


        final List<String> titles = new ArrayList<>();
        titles.add("买入");
        titles.add("卖出");
        titles.add("撤单");
        titles.add("委托成交");
        titles.add("持仓");
        // initTabs already runs on the UI thread, where runOnUiThread runs the action at once. The
        // tabs are therefore set before the listener and the start page below.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tabView.setTabs(titles, fragments);
            }
        });

        tabView.getBtnMore().setVisibility(View.GONE);

        tabView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A position of -1 is ignored, and any other index becomes the selected tab.
                if (position != -1) {
                    tabPosition = position;
                    selectTab(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Only a start tab of 0 calls refresh2 directly here. Any other start tab relies on
        // onPageSelected when the pager moves to it.
        tabView.setCurrentPageItem(tabPosition);
        if (tabPosition == 0) {
            refresh2();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onActivityCreated, so accountView and titleBar already exist for
        // refreshAccount.
        refreshAccount();

    }

    /**
     * Set in onPause and cleared by refreshAccount once it has refreshed the panels after the page
     * returns.
     */
    boolean paused = false;

    @Override
    public void onPause() {
        super.onPause();
        paused  = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup is released only if initViews created it.
        if(accountView!=null)
        {
            accountView.release();
        }
        Logger.debug(TAG, "onDestroy "+this);
    }

    /**
     * Also called from onPageSelected, which has already set tabPosition. refresh2 then hides the
     * other tabs and refreshes this one, and any open popup is closed.
     */
    private void selectTab(int position) {
        tabPosition = position;
        refresh2();
        hidePopup();
    }

    /**
     * Runs on the main thread through the base handler. Every tab other than tabPosition gets its
     * invisible call, then the selected tab is refreshed, using the HkTradeBaseFragment or
     * TradeBaseFragment method as its type allows. Example with five tabs and tabPosition 2: tabs
     * 0, 1, 3 and 4 go invisible and tab 2 gets refresh2. Nothing happens when tabPosition is not
     * below the list size. A negative position hides all tabs and refreshes none.
     */
    @Override
    public void refreshBlocked() {
        Logger.debug(TAG, "refreshBlocked mTabSelectPosition=" + tabPosition);
        if (fragments != null && fragments.size() > tabPosition) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                // 非选中的，调用其不可见方法
                if (fragment != null && i != tabPosition) {
                    if (fragment instanceof HkTradeBaseFragment) {
                        ((HkTradeBaseFragment) fragment).onFragmentInvisible();
                    } else if (fragment instanceof TradeBaseFragment) {
                        ((TradeBaseFragment) fragment).fragmentInvisible();
                    }
                }
            }

            if (tabPosition < 0) {
                return;
            }
            Fragment fragment = fragments.get(tabPosition);
            if (fragment != null) {
                if (fragment instanceof HkTradeBaseFragment) {
                    ((HkTradeBaseFragment) fragment).refresh2();
                } else if (fragment instanceof TradeBaseFragment) {
                    ((TradeBaseFragment) fragment).refresh();
                }
            }
        }
    }

    public void refreshTitleBar() {
        if (titleBar != null) {
            titleBar.refresh();
        }
    }

    public void clearStockInfo() {
        stockMarket = null;
        stockCode = null;
        stockName = null;
    }

    /**
     * The back press is consumed only when a subclass reports an open popup, which is then closed.
     * Otherwise the host handles back.
     */
    @Override
    public boolean onBackPressed() {
        if (closePopupIfShown()) {
            hidePopup();
            return true;
        }

        return false;
    }


    protected abstract Fragment createTabFragment(int tab);

    protected abstract void requestCurrentData();


    public abstract boolean closePopupIfShown();

    public abstract void hidePopup();


    /**
     * Returns null here, so the title uses the US prefix unless a subclass returns the HK market
     * code.
     */
    @Override
    protected String getMarketCode() {
        return null;
    }


    /**
     * Does nothing when the account manager has no usable user. Otherwise the popup and the title
     * show the current user. On the first call after onPause it also refreshes the buy or sell
     * panel and the selected tab, then clears paused so later calls skip that step.
     */
    public void refreshAccount() {

        if (HkTradeAccountManager.getInstance().isUserAvailable()) {

            accountView.setCurrentUser(HkTradeAccountManager.getInstance().getUser());

            if (HkTradeDict.scdm_hk.getValue().equals(getMarketCode())) {
                titleBar.setTitleText(getString(R.string.hk_display_name_common_prefix, HkTradeAccountManager.getInstance().getUser().getDisplayName()));
            } else {
                titleBar.setTitleText(getString(R.string.usa_display_name_common_prefix, HkTradeAccountManager.getInstance().getUser().getDisplayName()));
            }

            if (paused) {
                refreshBuySellPanel();
                refresh2();
                paused = false;
            }

        }
    }

    /**
     * Casts tabs 0 and 1 to the buy and sell base types, so createTabFragment must return those
     * types, or null, at those indices. Only the selected one of the two is asked again for its
     * maximum quantity; with tabPosition 3 nothing is requested.
     */
    private void refreshBuySellPanel() {
        if (fragments != null && !fragments.isEmpty()) {
            HkBuyBaseFragment buyer = (HkBuyBaseFragment) fragments.get(0);
            HkSellBaseFragment seller = (HkSellBaseFragment) fragments.get(1);

            if (tabPosition == 0 && buyer != null) {
                buyer.requestMaxNumber(true);

            } else if (tabPosition == 1 && seller != null) {
                seller.queryMaxQuantity(true);
            }
        }
    }

}
