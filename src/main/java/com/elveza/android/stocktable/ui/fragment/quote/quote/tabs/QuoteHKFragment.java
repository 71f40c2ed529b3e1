/*
 * Builds the Hong Kong tab of a quote screen. It is a pull-to-refresh scroll page holding a child
 * index fragment, a row of shortcut tabs, three sector blocks, a money-flow chart and three tabbed
 * pagers of top-stock lists. onActivityCreated runs initViews, which finds the views and creates
 * every child fragment and listener, but nothing is requested until setActive(true).
 * setActive(true) passes activity to the index fragment and to the current page of each pager,
 * then starts the socket jobs that fill the sector blocks and the chart. A RefreshEvent carrying
 * this class's tag, a pull gesture and onResume all re-enter through setActive, and each pager
 * gets its adapter only on its first activation.
 */
package com.elveza.android.stocktable.ui.fragment.quote.quote.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.chart.ChartView;
import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.lifecycle.ActivityBinder;
import com.elveza.android.exposure.ExposureTracker;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.sdk.net.socket.PermissionManager2;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.sdk.net.socket.protocol.nature.NatureFields;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5068.StockListRequest;
import com.elveza.android.sdk.net.socket.protocol.p5501.ShQuoteFields;
import com.elveza.android.sdk.net.socket.protocol.p5527.P5527;
import com.elveza.android.sdk.net.socket.protocol.p5528.P5528;
import com.elveza.android.sdk.net.socket.protocol.p5528.dto.RequestType;
import com.elveza.android.sdk.net.socket.protocol.p5528.dto.SortType;
import com.elveza.android.stock.R;
import com.elveza.android.stocktable.activity.QuoteListActivity;
import com.elveza.android.stocktable.bean.RefreshEvent;
import com.elveza.android.stocktable.helper.TabIndicatorHelper;
import com.elveza.android.stocktable.helper.TabLayoutUtils;
import com.elveza.android.stocktable.ui.fragment.quote.Activatable;
import com.elveza.android.stocktable.ui.fragment.quote.QuoteTabBaseFragment;
import com.elveza.android.stocktable.ui.fragment.quote.quote.QuoteFragment;
import com.elveza.android.stocktable.ui.fragment.quotelist.toplist.HKTopStockListFragment;
import com.elveza.android.stocktable.ui.fragment.quotelist.toplist.HSTopStockListFragment;
import com.elveza.android.stocktable.ui.view.BKBlockView;
import com.elveza.android.stocktable.ui.view.QuoteDividerBar;
import com.elveza.android.ui.ResponsiveScrollView;
import com.elveza.android.ui.chart.MoneyFlowChartData;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.ptrlayout.PtrRefreshHandler;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.android.ui.tableview.HeaderCell;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.JumpUtil;
import com.elveza.android.util.log.LogUtil;
import com.elveza.android.trade.entry.TradeEntry;
import com.elveza.config.HKQuotaConfig;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.stockquery.StockDataBaseHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import skin.lib.SkinTheme;

public class QuoteHKFragment extends QuoteTabBaseFragment {
    /**
     * Child index fragment shown in fl_index_container. If one is already held by the child
     * fragment manager under its tag, it is reused, so a recreated view does not add a second
     * copy.
     */
    private Fragment indexFragment;
    private TabLayout hsgtTabLayout;
    private ViewPager hsgtViewPager;
    private TabLayout marketTabLayout;
    private ViewPager marketViewPager;
    private TabLayout hotTabLayout;
    private ViewPager hotViewPager;
    private EMPtrLayout refreshLayout;
    /**
     * Page fragments for each pager, filled by the matching init method for hsgt, market or hot
     * tabs. An empty list means the views were never initialized, which setHsgtActive,
     * setMarketActive and setHotActive check before touching their pager.
     */
    private final List<Fragment> hsgtFragments = new ArrayList<>();
    private final List<Fragment> marketFragments = new ArrayList<>();
    private final List<Fragment> hotFragments = new ArrayList<>();
    /**
     * Adapters are built during init but set on their ViewPager only on the first activation of
     * that pager, so no page fragment is attached before the lists are first made active.
     */
    private QuoteFragment.QuotePagerAdapter hsgtAdapter;
    private QuoteFragment.QuotePagerAdapter marketAdapter;
    private QuoteFragment.QuotePagerAdapter hotAdapter;

    /**
     * Filled in order by the P5527 callback; the shared click listener reads their data back to
     * build the list of stocks handed to the stock screen.
     */
    private BKBlockView bkBlock1;
    private BKBlockView bkBlock2;
    private BKBlockView bkBlock3;
    private ChartView moneyInflowChart;
    /**
     * Shared by both money-flow jobs: the descending job sets its inflow items and the ascending
     * job its outflow items, and each callback puts it back on moneyInflowChart.
     */
    private final MoneyFlowChartData chartData = new MoneyFlowChartData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other Context throws
        // ClassCastException here.
        chartData.attach((Activity) context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so events can arrive while the view is
        // gone; the handler therefore null-checks refreshLayout.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Events are filtered by tag so that refresh requests aimed at other screens are ignored; a
     * null event or any other tag returns with no effect.
     */
    public void onEvent(RefreshEvent event) {
        if (event == null || !"QuoteHKFragment".equals(event.getTag()))
            return;
        // greenrobot EventBus runs onEvent on the posting thread, so the view work is moved to the
        // main thread. The layout field is read inside the runnable because it can change between
        // post and run.
        DeviceInfo.postToMainThread(new Runnable() {
            @Override
            public void run() {
                final EMPtrLayout layout = QuoteHKFragment.this.refreshLayout;
                // Skipping when a refresh is already running avoids restarting it; autoRefresh
                // leads to the handler set in initPullRefresh, which calls setActive(true).
                if (layout != null && !layout.isRefreshing()) {
                    layout.autoRefresh();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quote_hk_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If getView returns null, no views, fragments or listeners are set up, and the
        // set...Active methods then see empty lists and do nothing.
        View view = getView();
        if (view != null)
            initViews(view);
    }

    @Override
    public void reSkin(SkinTheme theme) {
        super.reSkin(theme);
        // Tab colors are reapplied after the base class changes skin, since they are set in code
        // rather than taken from the theme.
        updateTabColors();
    }

    /**
     * Null checks cover reSkin arriving before initViews has found the tab layouts. Unselected
     * text uses em_skin_color_16_1, while selected text and the indicator share em_skin_color_3.
     */
    private void updateTabColors() {
        if (hsgtTabLayout != null) {
            hsgtTabLayout.setTabTextColors(ColorUtil.getColor(R.color.em_skin_color_16_1), ColorUtil.getColor(R.color.em_skin_color_3));
            hsgtTabLayout.setSelectedTabIndicatorColor(ColorUtil.getColor(R.color.em_skin_color_3));
        }
        if (marketTabLayout != null) {
            marketTabLayout.setTabTextColors(ColorUtil.getColor(R.color.em_skin_color_16_1), ColorUtil.getColor(R.color.em_skin_color_3));
            marketTabLayout.setSelectedTabIndicatorColor(ColorUtil.getColor(R.color.em_skin_color_3));
        }
        if (hotTabLayout != null) {
            hotTabLayout.setTabTextColors(ColorUtil.getColor(R.color.em_skin_color_16_1), ColorUtil.getColor(R.color.em_skin_color_3));
            hotTabLayout.setSelectedTabIndicatorColor(ColorUtil.getColor(R.color.em_skin_color_3));
        }
    }


    private void initViews(View view) {
        // Order matters: updateTabColors runs last because it needs the three tab layouts assigned
        // by the init calls before it.
        initPullRefresh(view);
        initIndexFragment();
        initNavTabs(view);
        initBkBlocks(view);
        initHsgtTabs(view);
        initMarketTabs(view);
        initHotTabs(view);
        updateTabColors();
    }

    private void initBkBlocks(View view) {
        if (view == null)
            return;
        // Both dividers open QuoteListActivity, and the target_path extra chooses which list it
        // shows.
        QuoteDividerBar industryDivider = (QuoteDividerBar) view.findViewById(R.id.divider_industry_bk);
        industryDivider.setOnDividerClickListener(new QuoteDividerBar.OnDividerClickListener() {
            @Override
            public void onDividerClick(View v) {
                Intent intent = new Intent(AppContext.getContext(), QuoteListActivity.class);
                intent.putExtra("target_path", "/hkbankuai");
                startActivity(intent);
            }
        });
        QuoteDividerBar moneyFlow = (QuoteDividerBar) view.findViewById(R.id.divider_bk_moneyflow);
        moneyFlow.setOnDividerClickListener(new QuoteDividerBar.OnDividerClickListener() {
            @Override
            public void onDividerClick(View v) {
                Intent intent = new Intent(AppContext.getContext(), QuoteListActivity.class);
                intent.putExtra("target_path", "/mfganggubankuai");
                startActivity(intent);
            }
        });
        moneyInflowChart = (ChartView) view.findViewById(R.id.cv_money_inflow);
        bkBlock1 = (BKBlockView) view.findViewById(R.id.bk_view_1);
        bkBlock2 = (BKBlockView) view.findViewById(R.id.bk_view_2);
        bkBlock3 = (BKBlockView) view.findViewById(R.id.bk_view_3);

        // One listener serves all three blocks. The array is captured when the listener is
        // created, which is after the three fields above are assigned.
        View.OnClickListener clickListener = new View.OnClickListener() {
            final BKBlockView[] bkBlocks = {bkBlock1, bkBlock2, bkBlock3};

            @Override
            public void onClick(View v) {
                // index counts only blocks that currently hold data, so the clicked block's
                // position is its rank among those blocks. Example: block 1 has no data and block
                // 2 is clicked; at block 2 index is 0, setCurrentPosition(0) runs before the add,
                // and block 2 becomes entry 0.
                int index = 0;
                final NearStockManager nearStockManager = NearStockManager.newInstance();
                for (BKBlockView block : bkBlocks) {
                    BKBlockView.BKData bkData = block.getBKData();
                    if (bkData != null) {
                        if (block == v) {
                            nearStockManager.setCurrentPosition(index);
                        }
                        nearStockManager.add(bkData.getCode(), bkData.getName());
                        index++;
                    }
                }

                // No block has data yet because no quote response has arrived, so there is nothing
                // to open.
                if (index == 0)
                    return;

                // The stock at the current position is opened, and the whole list of filled blocks
                // is passed alongside it under KEY_NEAR_STOCK_MANAGER.
                final Stock stock = nearStockManager.getStockAt(nearStockManager.getCurrentPosition());
                if (stock == null)
                    return;

                Intent intent = new Intent();
                // The target activity is named by a string, so a wrong or renamed class shows up
                // only at runtime as ActivityNotFoundException.
                intent.setClassName(AppContext.getContext(), "com.elveza.android.activity.StockActivity");
                intent.putExtra("stock", stock);
                intent.putExtra("KEY_NEAR_STOCK_MANAGER", nearStockManager);
                startActivity(intent);
            }
        };
        bkBlock1.setOnClickListener(clickListener);
        bkBlock2.setOnClickListener(clickListener);
        bkBlock3.setOnClickListener(clickListener);
    }

    private void initHotTabs(View view) {
        // Tab position indexes hotFragments, so these titles and the fragments added below must
        // stay in the same order.
        String[] titles = {"知名港股", "红筹股", "国企股", "蓝筹股"};
        hotTabLayout = (TabLayout) view.findViewById(R.id.tab_top_list_hot);
        hotViewPager = (ViewPager) view.findViewById(R.id.vp_top_stock_list_hot);
        // Old tabs are removed and the fragment list is cleared, so running init again on a
        // recreated view does not append duplicates.
        hotTabLayout.removeAllTabs();
        for (String title : titles) {
            TabLayout.Tab tab = hotTabLayout.newTab();
            tab.setText(title);
            hotTabLayout.addTab(tab);
        }
        TabLayoutUtils.setupTabLayout(hotTabLayout, 10);
        hotFragments.clear();
        // All four hot lists sort by change rate, descending; only the list name differs.
        hotFragments.add(HKTopStockListFragment.newInstance("知名港股", ShQuoteFields.CHANGE_RATE, HeaderCell.SortType.DESC));
        hotFragments.add(HKTopStockListFragment.newInstance("红筹股", ShQuoteFields.CHANGE_RATE, HeaderCell.SortType.DESC));
        hotFragments.add(HKTopStockListFragment.newInstance("国企股", ShQuoteFields.CHANGE_RATE, HeaderCell.SortType.DESC));
        hotFragments.add(HKTopStockListFragment.newInstance("蓝筹股", ShQuoteFields.CHANGE_RATE, HeaderCell.SortType.DESC));
        hotAdapter = new QuoteFragment.QuotePagerAdapter(getChildFragmentManager(), hotFragments);
        // A limit of size minus one keeps every page alive: with four fragments the limit is 3, so
        // switching tabs never destroys a list page.
        hotViewPager.setOffscreenPageLimit(hotFragments.size() - 1);

        hotViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step with swipes and activates the page now shown;
                // onTabUnselected below deactivates the page left behind.
                TabLayout.Tab tab = hotTabLayout.getTabAt(position);
                // The isSelected guard prevents a loop. select() fires onTabSelected, which calls
                // setCurrentItem with the same position, and ViewPager does not fire
                // onPageSelected again for an unchanged item.
                if (tab != null && !tab.isSelected()) {
                    tab.select();
                }

                Fragment fragment = hotFragments.get(position);
                if (fragment != null) {
                    fragment.setUserVisibleHint(true);
                    if (fragment instanceof Activatable) {
                        ((Activatable) fragment).setActive(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        hotTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false jumps without animation on a direct tap, while a reselect below
                // scrolls smoothly.
                hotViewPager.setCurrentItem(tab.getPosition(), false);
                TabIndicatorHelper.onHotTabSelected(hotTabLayout, tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // The list is indexed by the old tab's position, which matches because tabs and
                // fragments are added in the same order.
                Fragment curFragment = hotFragments.get(position);
                if (curFragment instanceof Activatable) {
                    ((Activatable) curFragment).setActive(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                hotViewPager.setCurrentItem(tab.getPosition());
                TabIndicatorHelper.onHotTabSelected(hotTabLayout, tab.getPosition());
            }
        });
    }

    private void initMarketTabs(View view) {
        // Even positions sort change rate descending and odd positions ascending, giving a gain
        // list and a fall list for each of two boards.
        String[] titles = {"主板涨幅", "主板跌幅", "创业板涨幅", "创业板跌幅"};
        marketTabLayout = (TabLayout) view.findViewById(R.id.tab_top_list_market);
        marketViewPager = (ViewPager) view.findViewById(R.id.vp_top_stock_list_market);
        marketTabLayout.removeAllTabs();
        for (String title : titles) {
            TabLayout.Tab tab = marketTabLayout.newTab();
            tab.setText(title);
            marketTabLayout.addTab(tab);
        }
        // The same setup helper and value 10 are used for all three list tab layouts.
        TabLayoutUtils.setupTabLayout(marketTabLayout, 10);
        marketFragments.clear();
        marketFragments.add(HKTopStockListFragment.newInstance("主板涨幅", ShQuoteFields.CHANGE_RATE, HeaderCell.SortType.DESC));
        marketFragments.add(HKTopStockListFragment.newInstance("主板跌幅", ShQuoteFields.CHANGE_RATE, HeaderCell.SortType.ASC));
        marketFragments.add(HKTopStockListFragment.newInstance("创业板涨幅", ShQuoteFields.CHANGE_RATE, HeaderCell.SortType.DESC));
        marketFragments.add(HKTopStockListFragment.newInstance("创业板跌幅", ShQuoteFields.CHANGE_RATE, HeaderCell.SortType.ASC));
        marketAdapter = new QuoteFragment.QuotePagerAdapter(getChildFragmentManager(), marketFragments);
        // With four market fragments this keeps three offscreen pages, so every market list stays
        // alive.
        marketViewPager.setOffscreenPageLimit(marketFragments.size() - 1);

        marketViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors the hot pager: syncs the tab on a swipe and activates the newly shown
                // page.
                TabLayout.Tab tab = marketTabLayout.getTabAt(position);
                if (tab != null && !tab.isSelected()) {
                    tab.select();
                }

                Fragment fragment = marketFragments.get(position);
                if (fragment != null) {
                    fragment.setUserVisibleHint(true);
                    if (fragment instanceof Activatable) {
                        ((Activatable) fragment).setActive(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        marketTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Jumps without animation; onTabUnselected then deactivates the page that was
                // shown before.
                marketViewPager.setCurrentItem(tab.getPosition(), false);
                TabIndicatorHelper.onMarketTabSelected(marketTabLayout, tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                Fragment curFragment = marketFragments.get(position);
                if (curFragment instanceof Activatable) {
                    ((Activatable) curFragment).setActive(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                marketViewPager.setCurrentItem(tab.getPosition());
                TabIndicatorHelper.onMarketTabSelected(marketTabLayout, tab.getPosition());
            }
        });
    }

    private void initHsgtTabs(View view) {
        String[] titles = {"港股通(沪)", "港股通(深)", "沪股通", "深股通", "AH股"};
        hsgtTabLayout = (TabLayout) view.findViewById(R.id.tab_top_list_hsgt);
        hsgtViewPager = (ViewPager) view.findViewById(R.id.vp_top_stock_list_hsgt);
        hsgtTabLayout.removeAllTabs();
        for (String title : titles) {
            TabLayout.Tab tab = hsgtTabLayout.newTab();
            tab.setText(title);
            hsgtTabLayout.addTab(tab);
        }

        // TabLayoutUtils.setupTab gets type 4 for the first two tabs and type 3 for the rest.
        // Example: i = 1 falls into the shared case and gets 4, while i = 2 takes the default and
        // keeps 3.
        for (int i = 0; i < hsgtTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = hsgtTabLayout.getTabAt(i);
            if (tab == null)
                return;
            int type = 3;
            switch (i) {
                case 0:
                case 1:
                    type = 4;
                    break;
                default:
                    break;
            }
            TabLayoutUtils.setupTab(tab, type);
        }


        TabLayoutUtils.setupTabLayout(hsgtTabLayout, 10);
        hsgtFragments.clear();
        // Positions 2 and 3 use HSTopStockListFragment keyed by StockListRequest.CHANGE_RATE; the
        // other three use HKTopStockListFragment keyed by ShQuoteFields.CHANGE_RATE. All five sort
        // descending.
        hsgtFragments.add(HKTopStockListFragment.newInstance("港股通(沪)", ShQuoteFields.CHANGE_RATE, HeaderCell.SortType.DESC));
        hsgtFragments.add(HKTopStockListFragment.newInstance("港股通(深)", ShQuoteFields.CHANGE_RATE, HeaderCell.SortType.DESC));
        hsgtFragments.add(HSTopStockListFragment.newInstance("沪股通", StockListRequest.CHANGE_RATE, HeaderCell.SortType.DESC));
        hsgtFragments.add(HSTopStockListFragment.newInstance("深股通", StockListRequest.CHANGE_RATE, HeaderCell.SortType.DESC));
        hsgtFragments.add(HKTopStockListFragment.newInstance("AH股", ShQuoteFields.CHANGE_RATE, HeaderCell.SortType.DESC));
        hsgtAdapter = new QuoteFragment.QuotePagerAdapter(getChildFragmentManager(), hsgtFragments);
        // Five fragments give a limit of 4, so all hsgt pages stay created once the adapter is
        // set.
        hsgtViewPager.setOffscreenPageLimit(hsgtFragments.size() - 1);

        hsgtViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Same sync as the other pagers: follows a swipe with the tab and activates the
                // visible fragment.
                TabLayout.Tab tab = hsgtTabLayout.getTabAt(position);
                if (tab != null && !tab.isSelected()) {
                    tab.select();
                }

                Fragment fragment = hsgtFragments.get(position);
                if (fragment != null) {
                    fragment.setUserVisibleHint(true);
                    if (fragment instanceof Activatable) {
                        ((Activatable) fragment).setActive(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        hsgtTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tap moves the pager without animation; the page change listener above then
                // activates the new page.
                hsgtViewPager.setCurrentItem(tab.getPosition(), false);
                TabIndicatorHelper.onHsgtTabSelected(hsgtTabLayout, tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                Fragment curFragment = hsgtFragments.get(position);
                if (curFragment instanceof Activatable) {
                    ((Activatable) curFragment).setActive(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                hsgtViewPager.setCurrentItem(tab.getPosition());
                TabIndicatorHelper.onHsgtTabSelected(hsgtTabLayout, tab.getPosition());
            }
        });
    }


    private void initPullRefresh(View view) {
        refreshLayout = (EMPtrLayout) view.findViewById(R.id.ptr_frame_layout);
        // Ties the pull header's last-update time to this fragment.
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setRefreshHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull re-runs setActive(true), which starts every request again.
                // refreshComplete is called at once, so the header closes without waiting for any
                // response.
                setActive(true);
                frame.refreshComplete();
            }
        });

        ResponsiveScrollView scrollView = (ResponsiveScrollView) view.findViewById(R.id.scroll_view);
        scrollView.setOnEndScrollListener(new ResponsiveScrollView.EndScrollListener() {
            @Override
            public void onScrollEnd() {
                // Reacts only while this fragment is active, added, resumed and not being removed,
                // so a scroll that ends during teardown does not touch the pagers.
                if (isActive() && isAdded() && isResumed() && !isRemoving()) {
                    // Without HK permission, reaching the scroll end activates the visible page of
                    // all three list pagers.
                    if (!PermissionManager2.hasHkPermission()) {
                        setHsgtActive(true);
                        setMarketActive(true);
                        setHotActive(true);
                        LogUtil.log("QuoteHKFragment", "setHKList active onEndScroll");
                    }

                }
            }
        });
    }

    private void initIndexFragment() {
        // A lookup by tag lets a child fragment restored by the fragment manager be reused instead
        // of adding a second one.
        indexFragment = getChildFragmentManager().findFragmentByTag("QuoteHKIndexFragment");
        if (indexFragment == null) {
            // New instances start inactive; setActive on this fragment turns them on later through
            // setIndexActive.
            indexFragment = new QuoteHKIndexFragment();
            ((Activatable) indexFragment).setActive(false);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.fl_index_container, indexFragment, "QuoteHKIndexFragment");
            ft.commit();
            // Running the transaction at once makes indexFragment.isAdded() true before any
            // setActive call, and setIndexActive requires that.
            getChildFragmentManager().executePendingTransactions();
        }

    }

    private void initNavTabs(View view) {
        if (view == null) return;
        final TabLayout navTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // navTitles and navDrawables are parallel arrays read with the same index; the tab
        // listener below matches tabs by these titles.
        final String[] navTitles = {"沪深港通", "AH股溢价", "港股开户", "港股打新", "可融资标的", "窝轮筛选", "港股选股", "财经日历", "港股回购", "香港ETF"};
        final Drawable[] navDrawables = {ColorUtil.getDrawable(R.drawable.ic_hsgt), ColorUtil.getDrawable(R.drawable.ic_ah),
                ColorUtil.getDrawable(R.drawable.ic_kh), ColorUtil.getDrawable(R.drawable.ic_ipo), ColorUtil.getDrawable(R.drawable.ic_margin_trade),
                ColorUtil.getDrawable(R.drawable.ic_wl), ColorUtil.getDrawable(R.drawable.ic_xg), ColorUtil.getDrawable(R.drawable.ic_finance_calendar),
                ColorUtil.getDrawable(R.drawable.ic_repurchase), ColorUtil.getDrawable(R.drawable.ic_etf)};

        for (int i = 0; i < navTitles.length; i++) {
            String title = navTitles[i];
            // 港股两融标的配置，且 i == 4
            if (!HKQuotaConfig.hkMarginTradeOn.get() && i == 4) {
                continue;
            }
            // 港股选股配置，且 i == 6
            if (!HKQuotaConfig.hkStockPickOn.get() && i == 6) {
                continue;
            }

            TabLayout.Tab tab = navTabLayout.newTab().setCustomView(R.layout.nav_tab);
            tab.setIcon(navDrawables[i]);
            tab.setText(title);
            navTabLayout.addTab(tab);
        }

        // Dispatch compares the tab text with navTitles instead of using the position, because
        // skipped entries shift positions. Example: with both toggles off, a tab at position 5
        // still reaches the navTitles[7] branch through its text.
        navTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (TextUtils.equals(navTitles[0], tab.getText())) {
                    Intent intent = new Intent(QuoteHKFragment.this.getContext(), QuoteListActivity.class);
                    intent.putExtra("target_path", "/hgtzhuanti");
                    startActivity(intent);
                    EMLogEvent.logClick(navTabLayout, "hk.tg.hsgt");
                } else if (TextUtils.equals(navTitles[1], tab.getText())) {
                    Intent intent = new Intent(QuoteHKFragment.this.getContext(), QuoteListActivity.class);
                    intent.putExtra("target_path", "/hgtahyijia");
                    startActivity(intent);
                    EMLogEvent.logClick(navTabLayout, "hk.tg.ahg");
                } else if (TextUtils.equals(navTitles[2], tab.getText())) {
                    // The account-opening entry opens the host given by the trade module, and does
                    // nothing when that host is empty.
                    String hgtHost = ModuleRouter.getModule(TradeEntry.class).getHost();
                    if (!TextUtils.isEmpty(hgtHost)) {
                        JumpUtil.open(QuoteHKFragment.this.getContext(), hgtHost);
                        EMLogEvent.logClick(navTabLayout, "hk.tg.kh");
                    }
                } else if (TextUtils.equals(navTitles[3], tab.getText())) {
                    ModuleRouter.getModule(TradeEntry.class).launchTrade(QuoteHKFragment.this.getContext());
                } else if (TextUtils.equals(navTitles[4], tab.getText())) {
                    // Entries 4 to 6 are routed through CustomURL handling of scheme strings, not
                    // explicit intents.
                    CustomURL.handle("dfcft://quotelist/hkkerongzibiaodi");
                } else if (TextUtils.equals(navTitles[5], tab.getText())) {
                    CustomURL.handle("dfcft://quotelist/hkwarrantsfilter");
                } else if (TextUtils.equals(navTitles[6], tab.getText())) {
                    CustomURL.handle("dfcft://homepage/hq/xg/hk");
                } else if (TextUtils.equals(navTitles[7], tab.getText())) {
                    // Entries 7 and 8 open the web page module with a URL read from HKQuotaConfig
                    // on each tap.
                    Bundle bundle = new Bundle();
                    bundle.putString("url", HKQuotaConfig.hkFinanceCalendarUrl.get());
                    ModuleRouter.open(AppContext.getContext(), AppModuleConstants.WEB_PAGE, bundle);
                } else if (TextUtils.equals(navTitles[8], tab.getText())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", HKQuotaConfig.hkRepurchaseUrl.get());
                    ModuleRouter.open(AppContext.getContext(), AppModuleConstants.WEB_PAGE, bundle);
                } else if (TextUtils.equals(navTitles[9], tab.getText())) {
                    Intent intent = new Intent(QuoteHKFragment.this.getContext(), QuoteListActivity.class);
                    // This target_path has no leading slash, unlike the other QuoteListActivity
                    // extras in this class.
                    intent.putExtra("target_path", "hketf");
                    startActivity(intent);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the already-selected shortcut does not fire onTabSelected, so it is
                // forwarded here to let the same shortcut open again.
                onTabSelected(tab);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reactivates on return to the foreground only if this fragment was already active and
        // visible to the user; a hidden tab stays inactive.
        if (isActive() && getUserVisibleHint()) {
            setActive(true);
        }
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        setIndexActive(active);
        setHsgtActive(active);
        setMarketActive(active);
        setHotActive(active);
        if (active && isAdded()) {
            requestBkBlockQuotes();
            requestFlowChartData();
            // Exposure tracking starts with each activation and is stopped in onStop.
            ExposureTracker.getInstance().startTracking(getView());
        }
    }

    private void requestFlowChartData() {
        // Asks for three records sorted by net inflow, descending, with only code and net inflow
        // returned, for the one market type given below. The second request further down is the
        // same except for ascending order.
        DataBundle dataBundle = new DataBundle();
        dataBundle.put(NatureFields.PUSH_TYPE, PushType.REQUEST);
        dataBundle.put(P5528.SORT_FIELD, P5528.FIELD_TABLE.idOf(P5528.NET_INFLOW));
        dataBundle.put(P5528.SORT_TYPE, SortType.DESC);
        dataBundle.put(P5528.START, Integer.valueOf(0));
        dataBundle.put(P5528.COUNT, Integer.valueOf(3));
        dataBundle.put(P5528.RETURN_FIELDS, new SocketField[]{P5528.CODE, P5528.NET_INFLOW});
        dataBundle.put(P5528.REQUEST_TYPE, RequestType.MarketAndType);
        dataBundle.put(P5528.MARKET_TYPES, new String[]{String.valueOf(13172738)});

        // The job is tied to this fragment as owner and to its activity through ActivityBinder;
        // the name tells the descending job from the ascending one.
        SocketJobBuilder jobBuilder = SocketJobBuilder.create(new P5528(),
                "QuoteHKFragment-P5528-desc")
                .setRequest(dataBundle)
                .withDefaults()
                .setOwner(this)
                .setBinder(new ActivityBinder(this))
                .setCallback(new JobCallback() {
                    @Override
                    public void run(Job j) {
                        // Each record becomes an Item holding its code, its Long net inflow as the
                        // value, and a name looked up in the local stock database by code.
                        List<DataBundle> data = j.getResponse().get(P5528.RESULT_LIST);
                        List<MoneyFlowChartData.Item> chartItems = new ArrayList<>();

                        for (DataBundle bundle : data) {
                            String code = bundle.get(P5528.CODE);
                            Long price = bundle.get(P5528.NET_INFLOW);
                            MoneyFlowChartData.Item item = new MoneyFlowChartData.Item();
                            item.code = code;
                            item.value = price;
                            item.name = StockDataBaseHelper.getInstance().queryNameByCode(code);
                            chartItems.add(item);
                        }
                        chartData.setInflowItems(chartItems);
                        // Renderers are set again on each response so the chart redraws; whichever
                        // job answers first draws while the other side still holds what was set
                        // before.
                        moneyInflowChart.setRenderers(new ChartView.ChartRenderer[]{chartData});
                    }
                });
        // With HK permission the job is set to the push option; without it, LoopJob.DEFAULT_LOOP
        // is used. The same choice is made for each job in this class.
        if (PermissionManager2.hasHkPermission()) {
            jobBuilder.setOption(JobOptions.PUSH);
        } else {
            jobBuilder.setOption(LoopJob.DEFAULT_LOOP);
        }
        jobBuilder.build().start();

        DataBundle dataBundleAsc = new DataBundle();
        dataBundleAsc.put(NatureFields.PUSH_TYPE, PushType.REQUEST);
        dataBundleAsc.put(P5528.SORT_FIELD, P5528.FIELD_TABLE.idOf(P5528.NET_INFLOW));
        dataBundleAsc.put(P5528.SORT_TYPE, SortType.ASC);
        dataBundleAsc.put(P5528.START, Integer.valueOf(0));
        dataBundleAsc.put(P5528.COUNT, Integer.valueOf(3));
        dataBundleAsc.put(P5528.RETURN_FIELDS, new SocketField[]{P5528.CODE, P5528.NET_INFLOW});
        dataBundleAsc.put(P5528.REQUEST_TYPE, RequestType.MarketAndType);
        dataBundleAsc.put(P5528.MARKET_TYPES, new String[]{String.valueOf(13172738)});

        SocketJobBuilder jobBuilderAsc = SocketJobBuilder.create(new P5528(),
                "QuoteHKFragment-P5528-asc")
                .setRequest(dataBundleAsc)
                .withDefaults()
                .setOwner(this)
                .setBinder(new ActivityBinder(this))
                .setCallback(new JobCallback() {
                    @Override
                    public void run(Job j) {
                        // Same mapping as the descending callback, but the items become the
                        // outflow side of the chart.
                        List<DataBundle> data = j.getResponse().get(P5528.RESULT_LIST);
                        List<MoneyFlowChartData.Item> chartItems = new ArrayList<>();

                        for (DataBundle bundle : data) {
                            String code = bundle.get(P5528.CODE);
                            Long price = bundle.get(P5528.NET_INFLOW);
                            MoneyFlowChartData.Item item = new MoneyFlowChartData.Item();
                            item.code = code;
                            item.value = price;
                            item.name = StockDataBaseHelper.getInstance().queryNameByCode(code);
                            chartItems.add(item);
                        }
                        chartData.setOutflowItems(chartItems);
                        moneyInflowChart.setRenderers(new ChartView.ChartRenderer[]{chartData});
                    }
                });
        if (PermissionManager2.hasHkPermission()) {
            jobBuilderAsc.setOption(JobOptions.PUSH);
        } else {
            jobBuilderAsc.setOption(LoopJob.DEFAULT_LOOP);
        }
        jobBuilderAsc.build().start();
    }

    private void requestBkBlockQuotes() {
        DataBundle dataBundle = new DataBundle();
        dataBundle.put(NatureFields.PUSH_TYPE, PushType.REQUEST);
        // Requests the top three sectors by change rate, descending, together with each sector's
        // lead stock code and that stock's change rate.
        dataBundle.put(P5527.SORT_FIELD, P5527.FIELD_TABLE.idOf(P5527.CHANGE_RATE));
        dataBundle.put(P5527.SORT_TYPE, com.elveza.android.sdk.net.socket.protocol.p5527.dto.SortType.DESC);
        dataBundle.put(P5527.START, Integer.valueOf(0));
        dataBundle.put(P5527.COUNT, Integer.valueOf(3));
        dataBundle.put(P5527.RETURN_FIELDS, new SocketField[]{P5527.CODE, P5527.CHANGE_RATE,
                P5527.LEAD_STOCK_CODE, P5527.LEAD_STOCK_CHANGE_RATE});
        dataBundle.put(P5527.REQUEST_TYPE,
                com.elveza.android.sdk.net.socket.protocol.p5527.dto.RequestType.MarketAndType);
        dataBundle.put(P5527.MARKET_TYPES, new String[]{String.valueOf(51458)});

        // Captured when the request is made, which happens only after initViews has assigned the
        // fields.
        final BKBlockView[] bkBlocks = {bkBlock1, bkBlock2, bkBlock3};

        SocketJobBuilder jobBuilder = SocketJobBuilder.create(new P5527(),
                "QuoteHKFragment-P5527")
                .setRequest(dataBundle)
                .withDefaults()
                .setOwner(this)
                .setBinder(new ActivityBinder(this))
                .setCallback(new JobCallback() {
                    @Override
                    public void run(Job j) {
                        final List<DataBundle> data = j.getResponse().get(P5527.RESULT_LIST);
                        try {
                            for (int i = 0; i < data.size(); i++) {
                                // Stops after three records because there are only three blocks;
                                // fewer records leave the later blocks with their previous data.
                                if (i == 3) {
                                    break;
                                }
                                DataBundle bundle = data.get(i);
                                String bk1Code = bundle.get(P5527.CODE);
                                String bk1Name = StockDataBaseHelper.getInstance().queryNameByCode(bk1Code);
                                // The formatted rate is parsed back only to choose the sign:
                                // "1.23" becomes "+1.23%", "-0.50" becomes "-0.50%", and "0.00"
                                // gets no plus sign.
                                String bk1Rate = DataDefaults.formatDecimal(bundle.get(P5527.CHANGE_RATE), 2, 2);
                                // If the text does not parse, the exception is caught below and
                                // ends the loop, leaving this block and the later ones unchanged.
                                if (Double.parseDouble(bk1Rate) > 0) {
                                    bk1Rate = "+" + bk1Rate;
                                }
                                bk1Rate = bk1Rate + "%";

                                // The lead stock's code is used only to look up its name; BKData
                                // stores the name and rate, not the code.
                                String bk2Code = bundle.get(P5527.LEAD_STOCK_CODE);
                                String bk2Name = StockDataBaseHelper.getInstance().queryNameByCode(bk2Code);
                                String bk2Rate = DataDefaults.formatDecimal(bundle.get(P5527.LEAD_STOCK_CHANGE_RATE), 2, 2);
                                if (Double.parseDouble(bk2Rate) > 0) {
                                    bk2Rate = "+" + bk2Rate;
                                }
                                bk2Rate = bk2Rate + "%";

                                BKBlockView.BKData bkData = new BKBlockView.BKData();
                                bkData.setCode(bk1Code);
                                bkData.setName(bk1Name);
                                bkData.setChangeRate(bk1Rate);
                                bkData.setLeadStockName(bk2Name);
                                bkData.setLeadStockRate(bk2Rate);

                                bkBlocks[i].setBKData(bkData);
                                // postInvalidate asks for a redraw from whichever thread runs the
                                // callback.
                                bkBlocks[i].postInvalidate();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        if (PermissionManager2.hasHkPermission()) {
            jobBuilder.setOption(JobOptions.PUSH);
        } else {
            jobBuilder.setOption(LoopJob.DEFAULT_LOOP);
        }
        jobBuilder.build().start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the startTracking call made in setActive(true).
        ExposureTracker.getInstance().stopTracking(getView());
    }

    public void setIndexActive(boolean active) {
        // Also checks isAdded, so calls made before the child transaction has finished are
        // ignored.
        if (indexFragment != null && indexFragment.isAdded() && indexFragment instanceof Activatable) {
            ((Activatable) indexFragment).setActive(active);
        }
    }

    private void setHsgtActive(boolean active) {
        if (!hsgtFragments.isEmpty()) {
            // The adapter is set only on the first activation. Until then getCurrentItem returns
            // 0, so a deactivation before that reaches the first fragment.
            if (active && hsgtViewPager.getAdapter() == null && hsgtAdapter != null) {
                hsgtViewPager.setAdapter(hsgtAdapter);
            }
            Fragment fragment = hsgtFragments.get(hsgtViewPager.getCurrentItem());
            if (fragment instanceof Activatable) {
                ((Activatable) fragment).setActive(active);
            }
        }
    }

    private void setMarketActive(boolean active) {
        if (!marketFragments.isEmpty()) {
            // Same lazy adapter step as the hsgt pager; only the visible market page is switched.
            if (active && marketViewPager.getAdapter() == null && marketAdapter != null) {
                marketViewPager.setAdapter(marketAdapter);
            }
            Fragment fragment = marketFragments.get(marketViewPager.getCurrentItem());
            if (fragment instanceof Activatable) {
                ((Activatable) fragment).setActive(active);
            }
        }
    }

    private void setHotActive(boolean active) {
        if (!hotFragments.isEmpty()) {
            // Same lazy adapter step for the hot pager; the page at getCurrentItem gets the new
            // state.
            if (active && hotViewPager.getAdapter() == null && hotAdapter != null) {
                hotViewPager.setAdapter(hotAdapter);
            }
            Fragment fragment = hotFragments.get(hotViewPager.getCurrentItem());
            if (fragment instanceof Activatable) {
                ((Activatable) fragment).setActive(active);
            }
        }
    }
}
