/*
 * Builds the Shanghai/Shenzhen quote tab as a pull-to-refresh page with five parts: an index child
 * fragment, two rows of three sector blocks (industry and concept), two tab-and-pager lists of top
 * stocks, and a ranking child fragment. onActivityCreated wires every view once through initViews.
 * After that, setActive is the single switch: it passes the active state to the child fragments
 * and to the current page of each pager. On activation it also sends two socket requests whose
 * responses fill the sector blocks through updateBkBlocks and end any running refresh. Tapping a
 * sector block builds a NearStockManager from the filled blocks in that row and opens the stock
 * screen.
 */
package com.elveza.android.stocktable.ui.fragment.quote.quote.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.lifecycle.ActivityBinder;
import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.exposure.ExposureTracker;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.sdk.net.socket.protocol.p5068.StockListRequest;
import com.elveza.android.sdk.net.socket.protocol.p5068.dto.BanKuaiType;
import com.elveza.android.sdk.net.socket.protocol.p5068.dto.SortType;
import com.elveza.android.sdk.net.socket.protocol.p5068.dto.StockType;
import com.elveza.android.stock.R;
import com.elveza.android.stocktable.activity.QuoteListActivity;
import com.elveza.android.stocktable.helper.TabLayoutUtils;
import com.elveza.android.stocktable.ui.fragment.quote.Activatable;
import com.elveza.android.stocktable.ui.fragment.quote.QuoteTabBaseFragment;
import com.elveza.android.stocktable.ui.fragment.quote.quote.QuoteFragment;
import com.elveza.android.thirdmarket.fragment.stocktable.tabs.QuoteSBIndexFragment;
import com.elveza.android.stocktable.ui.fragment.quotelist.linux.HSRankingListFragment;
import com.elveza.android.stocktable.ui.fragment.quotelist.toplist.HSTopStockListFragment;
import com.elveza.android.stocktable.ui.fragment.quotelist.toplist.PKYDTopListFragment;
import com.elveza.android.stocktable.ui.view.BKBlockView;
import com.elveza.android.stocktable.ui.view.QuoteDividerBar;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.ptrlayout.PtrRefreshHandler;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.android.ui.tableview.HeaderCell;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.AppContext;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

import java.util.ArrayList;
import java.util.List;

import skin.lib.SkinTheme;

/**
 * 沪深行情Fragment
 */
public class QuoteHSFragment extends QuoteTabBaseFragment {

    /**
     * Pull-to-refresh container. Its handler re-runs setActive(true), and updateBkBlocks ends the
     * refresh once a sector response has been handled.
     */
    private EMPtrLayout refreshLayout;

    /**
     * Index child fragment. It is looked up by tag before a new one is created, so a restored
     * instance is reused.
     */
    private Fragment indexFragment;

    /**
     * Each tab row pairs with a pager and a fragment list. The listeners rely on tab position N,
     * pager item N and list element N all referring to the same list.
     */
    private TabLayout topListTabs;
    private TabLayout speedListTabs;
    private ViewPager topListPager;
    private ViewPager speedListPager;
    /**
     * These adapters are built during view setup but are attached to their pagers only on first
     * activation, in setPagersActive.
     */
    private QuoteFragment.QuotePagerAdapter topListAdapter;
    private QuoteFragment.QuotePagerAdapter speedListAdapter;

    /**
     * Ranking list child fragment, reused by tag in the same way as the index fragment.
     */
    private Fragment rankingFragment;

    // 板块
    private final int blockCount = 3;
    /**
     * Filled from index 0 upward in the order of the response rows, and read back in that order by
     * the click handlers.
     */
    private BKBlockView[] industryBlocks = new BKBlockView[blockCount];
    private BKBlockView[] conceptBlocks = new BKBlockView[blockCount];


    /**
     * The order of this list must match the tab titles in initTopListTabs and the event keys in
     * logTopListTab.
     */
    private final List<Fragment> topListFragments = new ArrayList<>();
    private final List<Fragment> speedListFragments = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_quote_hs_layout, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs here, after onCreateView has returned the view, because every init method
        // reads getView().
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Activation is replayed only when the base class still reports active and the tab is
        // visible to the user. This reloads sector data and restarts exposure tracking after the
        // page comes back to the foreground.
        if (isActive() && getUserVisibleHint()) {
            setActive(true);
        }
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        Logger.info("QuoteHSFragment", "setActive " + active);

        // Children are switched first, in both directions. Deactivation stops here, and exposure
        // tracking is stopped only in onStop.
        setIndexFragmentActive(active);
        setPagersActive(active);
        setRankingFragmentActive(active);
        // isAdded guards the request, which binds its jobs to this fragment and its activity, and
        // guards getView() for exposure tracking.
        if (active && isAdded()) {
            requestBkData();
            ExposureTracker.getInstance().startTracking(getView());
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Balances the startTracking call made in setActive.
        ExposureTracker.getInstance().stopTracking(getView());
    }

    @Override
    public void reSkin(SkinTheme currentSkin) {
        super.reSkin(currentSkin);
        // Tab colours come from skin colour resources, so they must be re-applied whenever the
        // skin changes.
        applyTabColors();
    }

    private void applyTabColors() {
        if (topListTabs != null) {
            // Unselected text uses skin colour 16_1. Selected text and the indicator share skin
            // colour 3.
            topListTabs.setTabTextColors(ColorUtil.getColor(R.color.em_skin_color_16_1), ColorUtil.getColor(R.color.em_skin_color_3));
            topListTabs.setSelectedTabIndicatorColor(ColorUtil.getColor(R.color.em_skin_color_3));
        }
        if (speedListTabs != null) {
            speedListTabs.setTabTextColors(ColorUtil.getColor(R.color.em_skin_color_16_1), ColorUtil.getColor(R.color.em_skin_color_3));
            speedListTabs.setSelectedTabIndicatorColor(ColorUtil.getColor(R.color.em_skin_color_3));
        }
    }

    private void initViews() {

        // With no view there is nothing to find by id, so no part is wired.
        if (getView() == null) {
            return;
        }

        // applyTabColors runs last because it needs both TabLayouts, which are created by the two
        // tab init calls.
        initRefresh();
        initIndexFragment();
        initBkBlocks();
        initTopListTabs();
        initSpeedListTabs();
        initRankingFragment();

        applyTabColors();
    }

    private void initRefresh() {
        refreshLayout = (EMPtrLayout) getView().findViewById(R.id.ptr_frame_layout);
        // Ties the "last updated" time shown by the layout to this fragment.
        refreshLayout.setLastUpdateTimeRelateObject(this);
        // Keeps horizontal swipes on the pagers from being taken as a pull-down.
        refreshLayout.disableWhenHorizontalMove(true);
        // A pull re-runs the full activation. This reactivates the children and re-requests both
        // sector rows.
        refreshLayout.setRefreshHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 下拉刷新时，重新启动
                QuoteHSFragment.this.setActive(true);
            }
        });
    }

    private void initIndexFragment() {
        // On re-creation the child fragment manager may already hold the fragment, so looking it
        // up by tag avoids adding a second copy.
        indexFragment = getChildFragmentManager().findFragmentByTag("QuoteHSIndexFragment");
        if (indexFragment == null) {
            indexFragment = new QuoteSBIndexFragment();
            ((Activatable) indexFragment).setActive(false);
            // The new fragment starts inactive. executePendingTransactions adds it at once, so
            // later isVisible checks in setIndexFragmentActive can see it.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.fl_index_container, indexFragment, "QuoteHSIndexFragment");
            ft.commit();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    private void initRankingFragment() {

        final View v = getView();
        if (v != null) {
            // The limit-up link logs a click event, then routes through CustomURL to the
            // stock-pick page.
            v.findViewById(R.id.tv_limit_up_expose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EMLogEvent.logEvent(v, "xg.ztzt.ztjm");
                    CustomURL.handle("demoapp://stockpick/limitupexpose");
                }
            });

            // Reused by tag like the index fragment. A new one lists StockType.T1_HU_SHEN_A sorted
            // by CHANGE_RATE, descending.
            rankingFragment = getChildFragmentManager().findFragmentByTag("HSRankingListFragment");
            if (rankingFragment == null) {
                rankingFragment = HSRankingListFragment.newInstance(StockType.T1_HU_SHEN_A, HeaderCell.SortType.DESC, StockListRequest.CHANGE_RATE);
                ((Activatable) rankingFragment).setActive(false);
                // The fragment is created inactive and committed synchronously, so it is only
                // switched on through setRankingFragmentActive.
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.add(R.id.ll_tableview_container, rankingFragment, "HSRankingListFragment");
                ft.commit();
                getChildFragmentManager().executePendingTransactions();
            }
        }
    }

    private void initTopListTabs() {
        topListTabs = (TabLayout) getView().findViewById(R.id.tab_top_list1);
        // Six titles, one per fragment added below, in the same order.
        String[] topListTitles = {"涨幅榜", "跌幅榜", "净流入", "换手率", "量比", "成交额"};
        for (String title : topListTitles) {
            TabLayout.Tab tab = topListTabs.newTab();
            tab.setText(title);
            topListTabs.addTab(tab);
        }

        // Sets the padding of every tab in the row to 10.
        TabLayoutUtils.setTabPadding(topListTabs, 10);

        topListPager = (ViewPager) getView().findViewById(R.id.vp_top_stock_list_hsgt);
        // Clearing the list means a repeated setup replaces the pages instead of appending
        // duplicates.
        topListFragments.clear();
        // Tabs 0 and 1 use the same CHANGE_RATE field with opposite sort orders, giving gainers
        // and losers.
        topListFragments.add(HSTopStockListFragment.newInstance("涨幅榜", StockListRequest.CHANGE_RATE, HeaderCell.SortType.DESC));
        topListFragments.add(HSTopStockListFragment.newInstance("跌幅榜", StockListRequest.CHANGE_RATE, HeaderCell.SortType.ASC));
        topListFragments.add(HSTopStockListFragment.newInstance("净流入", StockListRequest.NET_INFLOW, HeaderCell.SortType.DESC));
        topListFragments.add(HSTopStockListFragment.newInstance("换手率", StockListRequest.TURNOVER_RATE, HeaderCell.SortType.DESC));
        topListFragments.add(HSTopStockListFragment.newInstance("量比", StockListRequest.VOLUME_RATIO, HeaderCell.SortType.DESC));
        topListFragments.add(HSTopStockListFragment.newInstance("成交额", StockListRequest.AMOUNT, HeaderCell.SortType.DESC));

        // The adapter is held but not set on the pager yet, so no page loads before the first
        // activation.
        topListAdapter = new QuoteFragment.QuotePagerAdapter(getChildFragmentManager(), topListFragments);

        // The limit is size minus 1, which is 5 for six pages, so every page stays alive.
        // Visibility is handled by the activation calls in the listeners, not by pages being
        // recreated.
        topListPager.setOffscreenPageLimit(topListFragments.size() - 1); // 缓存其余全部页面
        topListPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe changes the page first, so the matching tab is selected here. The
                // isSelected check stops the loop when the change came from the tab itself.
                final TabLayout.Tab tab = topListTabs.getTabAt(position);
                if (tab != null && !tab.isSelected()) {
                    tab.select();
                }

                // The page being shown is switched on here. The page being left is switched off by
                // onTabUnselected when the tab selection moves.
                Fragment page = topListFragments.get(position);
                if (page != null) {
                    page.setUserVisibleHint(true);

                    if (page instanceof Activatable) {
                        ((Activatable) page).setActive(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        topListTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Jumps to the page without animation. The pager then fires onPageSelected, which
                // activates that page.
                topListPager.setCurrentItem(tab.getPosition(), false);
                logTopListTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Switches off the page whose tab lost selection, so only the shown page keeps
                // loading.
                int index = tab.getPosition();
                Fragment page = topListFragments.get(index);
                if (page instanceof Activatable) {
                    ((Activatable) page).setActive(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // A repeated tap re-sets the page and logs the event again.
                topListPager.setCurrentItem(tab.getPosition(), false);
                logTopListTab(tab.getPosition());
            }
        });
    }

    private void initSpeedListTabs() {
        speedListTabs = (TabLayout) getView().findViewById(R.id.tab_top_list2);
        // Five titles, one per fragment added below, in the same order.
        String[] speedListTitles = {"涨速榜", "跌速榜", "净流速", "盘口异动", "板块涨速"};
        for (String title : speedListTitles) {
            TabLayout.Tab tab = speedListTabs.newTab();
            tab.setText(title);
            speedListTabs.addTab(tab);
        }

        // Tab widths follow title length. The first three titles have three characters and the
        // last two have four, so widths of 3 and 4 are passed.
        for (int i = 0; i < speedListTabs.getTabCount(); i++) {
            TabLayout.Tab tab = speedListTabs.getTabAt(i);
            if (tab == null) {
                return;
            }
            int response;
            switch (i) {
                case 0:
                case 1:
                case 2:
                    response = 3;
                    break;
                default:
                    response = 4;
                    break;
            }
            TabLayoutUtils.setTabWidthByChars(tab, response);
        }
        TabLayoutUtils.setTabPadding(speedListTabs, 10);

        // Same structure as the top-list row, over five pages.
        speedListPager = (ViewPager) getView().findViewById(R.id.vp_top_stock_list_market);
        speedListFragments.clear();
        speedListFragments.add(HSTopStockListFragment.newInstance("涨速榜", StockListRequest.RISE_SPEED, HeaderCell.SortType.DESC));
        speedListFragments.add(HSTopStockListFragment.newInstance("跌速榜", StockListRequest.RISE_SPEED, HeaderCell.SortType.ASC));
        speedListFragments.add(HSTopStockListFragment.newInstance("净流速", StockListRequest.NET_INFLOW_SPEED, HeaderCell.SortType.DESC));
        // The 盘口异动 page is a PKYDTopListFragment and gets no sort field, null, unlike the other
        // pages.
        speedListFragments.add(PKYDTopListFragment.newInstance("盘口异动", null, HeaderCell.SortType.DESC));
        speedListFragments.add(HSTopStockListFragment.newInstance("板块涨速", StockListRequest.RISE_SPEED, HeaderCell.SortType.DESC));

        // Held until the first activation, like the top-list adapter.
        speedListAdapter = new QuoteFragment.QuotePagerAdapter(getChildFragmentManager(), speedListFragments);

        // A limit of 4 keeps all five pages alive.
        speedListPager.setOffscreenPageLimit(speedListFragments.size() - 1); // 缓存其余全部页面
        speedListPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab in step with swipes, with the same loop guard as in the top-list
                // row.
                final TabLayout.Tab tab = speedListTabs.getTabAt(position);
                if (tab != null && !tab.isSelected()) {
                    tab.select();
                }

                // Activates the page now shown. The previous page is switched off by
                // onTabUnselected.
                Fragment page = speedListFragments.get(position);
                if (page != null) {
                    page.setUserVisibleHint(true);

                    if (page instanceof Activatable) {
                        ((Activatable) page).setActive(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        speedListTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Jumping to the page triggers onPageSelected, which activates it. The click is
                // then logged.
                speedListPager.setCurrentItem(tab.getPosition(), false);
                logSpeedListTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Switches off the page whose tab lost selection.
                Fragment page = speedListFragments.get(tab.getPosition());
                if (page instanceof Activatable) {
                    ((Activatable) page).setActive(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // A repeated tap re-sets the page and logs the event again.
                speedListPager.setCurrentItem(tab.getPosition(), false);
                logSpeedListTab(tab.getPosition());
            }
        });
    }


    private void initBkBlocks() {
        final QuoteDividerBar industryDivider = (QuoteDividerBar) getView().findViewById(R.id.divider_industry_bk);
        // The industry divider's "more" action opens QuoteListActivity with target_path
        // "/bkindustry", then logs the click.
        industryDivider.setOnDividerClickListener(new QuoteDividerBar.OnDividerClickListener() {
            @Override
            public void onDividerClick(View v) {
                Intent intent = new Intent(getActivity(), QuoteListActivity.class);
                intent.putExtra("target_path", "/bkindustry");
                startActivity(intent);
                EMLogEvent.logEvent(industryDivider, "hq.hy.more");
            }
        });
        final QuoteDividerBar conceptDivider = (QuoteDividerBar) getView().findViewById(R.id.divider_concept_bk);
        // The same for the concept row, using "/bkconcept".
        conceptDivider.setOnDividerClickListener(new QuoteDividerBar.OnDividerClickListener() {
            @Override
            public void onDividerClick(View v) {
                Intent intent = new Intent(getActivity(), QuoteListActivity.class);
                intent.putExtra("target_path", "/bkconcept");
                startActivity(intent);
                EMLogEvent.logEvent(conceptDivider, "hq.gn.more");
            }
        });

        // Three views per row, matching blockCount, in layout order 1 to 3.
        industryBlocks[0] = (BKBlockView) getView().findViewById(R.id.bk_view_industry_1);
        industryBlocks[1] = (BKBlockView) getView().findViewById(R.id.bk_view_industry_2);
        industryBlocks[2] = (BKBlockView) getView().findViewById(R.id.bk_view_industry_3);

        conceptBlocks[0] = (BKBlockView) getView().findViewById(R.id.bk_view_concept_1);
        conceptBlocks[1] = (BKBlockView) getView().findViewById(R.id.bk_view_concept_2);
        conceptBlocks[2] = (BKBlockView) getView().findViewById(R.id.bk_view_concept_3);

        // blockIndex is a final copy of i, so each anonymous listener keeps its own index.
        for (int i = 0; i < blockCount; i++) {
            final int blockIndex = i;
            industryBlocks[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler walks the whole row and packs only the blocks that already have
                    // data into bundles, from slot 0 up. bkCount counts the filled slots. Example:
                    // if only blocks 0 and 2 have data, slots 0 and 1 are filled and bkCount is 2.
                    int bkCount = 0;
                    DataBundle[] bundles = new DataBundle[3];
                    for (BKBlockView blockView : industryBlocks) {
                        if (blockView.getBKData() != null) {
                            bundles[bkCount] = new DataBundle();
                            bundles[bkCount].put(StockListRequest.STOCK_CODE, blockView.getBKData().getCode());
                            bundles[bkCount].put(StockListRequest.STOCK_NAME, blockView.getBKData().getName());
                            bkCount++;
                        }
                    }
                    // Nothing opens until at least one block in the row has received data.
                    if (bkCount > 0) {
                        NearStockManager nsm = buildNearStockManager(bundles);
                        // The manager's position is set to the clicked block. The stock returned
                        // by getNextStock, after the getPreviousStock call, is the one passed to
                        // openStockActivity with the manager.
                        nsm.setCurrentPosition(blockIndex);
                        nsm.getPreviousStock();
                        Stock nextStock = nsm.getNextStock();
                        openStockActivity(nsm, nextStock);
                        EMLogEvent.logEvent(industryBlocks[blockIndex], "hq.hy.click");
                    }
                }
            });

            conceptBlocks[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same packing as the industry handler, over the concept row.
                    int bkCount = 0;
                    DataBundle[] bundles = new DataBundle[3];
                    for (BKBlockView blockView : conceptBlocks) {
                        if (blockView.getBKData() != null) {
                            bundles[bkCount] = new DataBundle();
                            bundles[bkCount].put(StockListRequest.STOCK_CODE, blockView.getBKData().getCode());
                            bundles[bkCount].put(StockListRequest.STOCK_NAME, blockView.getBKData().getName());
                            bkCount++;
                        }
                    }
                    // Same flow as the industry row, logged under the concept event key.
                    if (bkCount > 0) {
                        NearStockManager nsm = buildNearStockManager(bundles);
                        nsm.setCurrentPosition(blockIndex);
                        nsm.getPreviousStock();
                        Stock nextStock = nsm.getNextStock();
                        openStockActivity(nsm, nextStock);
                        EMLogEvent.logEvent(conceptBlocks[blockIndex], "hq.gn.click");
                    }
                }
            });
        }
    }


    /**
     * 更新板块数据
     *
     * @param data 板块行情列表
     * @param type 板块类型
     */
    private void updateBkBlocks(final List<DataBundle> data, BanKuaiType type) {
        // The type picks the row. Any other type leaves blocks null, so no block changes but the
        // refresh is still ended.
        BKBlockView[] blocks = null;
        if (type == BanKuaiType.TRADE) {
            blocks = industryBlocks;
        } else if (type == BanKuaiType.CONCEPT) {
            blocks = conceptBlocks;
        }

        if (blocks != null) {
            try {
                int i = 0;
                for (DataBundle quoteData : data) {
                    // At most one row of blocks is filled. Extra rows end the method right here.
                    if (i >= blocks.length) {
                        return;
                    }

                    String stockCode = quoteData.get(StockListRequest.STOCK_CODE);

                    // Example: a formatted value of 1.23 gains a plus sign and becomes "+1.23%",
                    // "-0.50" becomes "-0.50%", and "0.00" stays unsigned as "0.00%".
                    String increaseRate = DataDefaults.formatDecimal(quoteData.get(StockListRequest.CHANGE_RATE), 2, 2);
                    // parseDouble throws if the formatted text is not numeric. The catch below
                    // then stops filling the remaining blocks, while the refresh is still ended
                    // after it.
                    if (Double.parseDouble(increaseRate) > 0) {
                        increaseRate = "+" + increaseRate;
                    }
                    increaseRate += "%";

                    String stockName = quoteData.get(StockListRequest.STOCK_NAME);

                    String leadStockName = quoteData.get(StockListRequest.LEAD_STOCK_NAME);//领涨股票名字
                    // The leading stock's rate is formatted the same way, with a plus sign only
                    // above zero.
                    String leadStockIncreaseRate = DataDefaults.formatDecimal(quoteData.get(StockListRequest.LEAD_STOCK_CHANGE_RATE), 2, 2);
                    if ((Double.parseDouble(leadStockIncreaseRate) > 0)) {
                        leadStockIncreaseRate = "+" + leadStockIncreaseRate;
                    }
                    leadStockIncreaseRate += "%";

                    // These values are read back by the click handlers through getBKData, which
                    // uses the code and the name.
                    BKBlockView.BlockData blockData = new BKBlockView.BlockData();
                    blockData.setName(stockName);
                    blockData.setCode(stockCode);
                    blockData.setChangeRate(increaseRate);
                    blockData.setLeadStockName(leadStockName);
                    blockData.setLeadStockChangeRate(leadStockIncreaseRate);
                    blocks[i].setBKData(blockData);
                    // postInvalidate can be called from any thread, so the redraw is requested
                    // this way.
                    blocks[i].postInvalidate();
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs for each of the two sector responses. The second finds the refresh already finished
        // and skips refreshComplete.
        DeviceInfo.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Reads the current field when the runnable runs, and checks it for null before
                // use.
                EMPtrLayout refreshLayout = QuoteHSFragment.this.refreshLayout;
                if (refreshLayout != null && !refreshLayout.isRefreshFinished()) {
                    refreshLayout.refreshComplete();//结束刷新
                }
            }
        });
    }

    private void setPagersActive(boolean active) {
        // Returns early before view setup, when there is no pager or no pages.
        if (topListPager == null || topListFragments.size() == 0) {
            return;
        }
        if (active) {
            //激活时才设置Adapter
            if (topListPager.getAdapter() == null) {
                topListPager.setAdapter(topListAdapter);
            }
            if (speedListPager.getAdapter() == null) {
                speedListPager.setAdapter(speedListAdapter);
            }
        }
        // Only the current page of each pager is switched. Off-screen pages are switched by the
        // tab listeners as the user moves between tabs.
        Fragment topListPage = topListFragments.get(topListPager.getCurrentItem());
        if (topListPage instanceof Activatable) {
            ((Activatable) topListPage).setActive(active);
        }
        Fragment speedListPage = speedListFragments.get(speedListPager.getCurrentItem());
        if (speedListPage instanceof Activatable) {
            ((Activatable) speedListPage).setActive(active);
        }
    }

    public void setIndexFragmentActive(boolean active) {
        // The switch applies only when the child is added and shown. A child that has not been
        // added yet keeps the inactive state it was created with.
        if (indexFragment != null && indexFragment.isVisible()
                && indexFragment instanceof Activatable) {
            ((Activatable) indexFragment).setActive(active);
        }
    }

    public void setRankingFragmentActive(boolean active) {
        // Same rule as setIndexFragmentActive, for the ranking list.
        if (rankingFragment != null && rankingFragment.isVisible()
                && rankingFragment instanceof Activatable) {
            ((Activatable) rankingFragment).setActive(active);
        }
    }


    private void requestBkData() {
        // One request bundle asks for the first three sector rows (start 0, count 3) of
        // StockType.T14_BAN_KUAI_ZHUI_ZONG, sorted by change rate, descending.
        DataBundle requestData = new DataBundle();
        requestData.put(StockListRequest.REQUEST_MARKET, 0);
        requestData.put(StockListRequest.REQUEST_SUB_TYPE, 0);
        requestData.put(StockListRequest.REQUEST_STOCK_TYPE, StockType.T14_BAN_KUAI_ZHUI_ZONG);
        requestData.put(StockListRequest.REQUEST_SORT_FIELD, StockListRequest.SORT_FIELD_MAPPER.toSortField(StockListRequest.CHANGE_RATE));
        requestData.put(StockListRequest.REQUEST_SORT_TYPE, SortType.DESC);
        requestData.put(StockListRequest.REQUEST_START_INDEX, (short) 0);
        requestData.put(StockListRequest.REQUEST_COUNT, (short) 3);
        // Asks for name, code, change rate and leading-stock fields. updateBkBlocks reads these by
        // the same StockListRequest keys.
        requestData.put(StockListRequest.REQUEST_FIELDS, new SocketField[]{StockListRequest.STOCK_NAME, StockListRequest.STOCK_CODE,
                StockListRequest.PRICE, StockListRequest.CHANGE,
                StockListRequest.CHANGE_RATE, StockListRequest.LEAD_STOCK_NAME,
                StockListRequest.LEAD_STOCK_CODE, StockListRequest.LEAD_STOCK_CHANGE_RATE});

        // The first job is for the industry row. It is tied to this fragment as owner and to its
        // activity through ActivityBinder, and its response goes to updateBkBlocks as TRADE.
        requestData.put(StockListRequest.REQUEST_BANKUAI_TYPE, BanKuaiType.TRADE);//行业
        // 行业板块
        SocketJobBuilder.create(
                new StockListRequest(), "QuoteHSFragment_P5068_BKIndustry")
                .withRequestData(requestData).prepare()
                .withOwner(this).withBinder(new ActivityBinder(this))
                .withOption(JobOptions.QUOTE_SERVER)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job data) {
                        DataBundle response = data.getResponse();
                        if (response != null) {
                            // The response list is handed on unchecked. A null list would throw in
                            // updateBkBlocks' loop and be caught there.
                            List<DataBundle> quoteList = response.get(StockListRequest.RESPONSE_STOCK_LIST);
                            updateBkBlocks(quoteList, BanKuaiType.TRADE);
                        }
                    }
                }).onFail(new JobCallback() {
            @Override
            public void run(Job data) {
                // A failure is only logged, and the blocks keep their previous data.
                Logger.error("QuoteHSFragment", "request bkData onFail 5068.");
            }
        }).build().start();

        // The same bundle is reused for the concept request, with only the sector type changed.
        requestData.put(StockListRequest.REQUEST_BANKUAI_TYPE, BanKuaiType.CONCEPT);//概念
        // 概念板块
        SocketJobBuilder.create(
                new StockListRequest(), "QuoteHSFragment_P5068_BKConcept")
                .withRequestData(requestData).prepare()
                .withOwner(this).withBinder(new ActivityBinder(this))
                .withOption(JobOptions.QUOTE_SERVER)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job data) {
                        DataBundle response = data.getResponse();
                        if (response != null) {
                            List<DataBundle> quoteList = response.get(StockListRequest.RESPONSE_STOCK_LIST);
                            updateBkBlocks(quoteList, BanKuaiType.CONCEPT);
                        }
                    }
                }).onFail(new JobCallback() {
            @Override
            public void run(Job data) {
                Logger.error("QuoteHSFragment", "request bkData onFail 5068.");
            }
        }).build().start();
    }

    private void logTopListTab(int position) {
        // The bounds check covers negative positions, and the default branch covers any position
        // without a case.
        if (topListTabs != null && position >= 0 && position <= topListTabs.getTabCount()) {
            String eventKey;
            switch (position) {
                case 0:
                    eventKey = "hq.ph.zfb";
                    break;
                case 1:
                    eventKey = "hq.ph.dfb";
                    break;
                case 2:
                    eventKey = "hq.ph.jlr";
                    break;
                case 3:
                    eventKey = "hq.ph.lb";
                    break;
                case 4:
                    eventKey = "hq.ph.lb";
                    break;
                case 5:
                    eventKey = "hq.ph.cje";
                    break;
                default:
                    eventKey = "hq.ph.zfb";
                    break;
            }
            // The event is logged against the tab row view.
            EMLogEvent.logEvent(topListTabs, eventKey);
        }
    }

    private void logSpeedListTab(int position) {
        // Same guard as logTopListTab, for the speed-list row.
        if (speedListTabs != null && position >= 0 && position <= speedListTabs.getTabCount()) {
            String eventKey;
            switch (position) {
                case 0:
                    eventKey = "hq.ph.zsb";
                    break;
                case 1:
                    eventKey = "hq.ph.dsb";
                    break;
                case 2:
                    eventKey = "hq.ph.zjjls";
                    break;
                case 3:
                    eventKey = "hq.ph.pkyd";
                    break;
                case 4:
                    eventKey = "hq.ph.bkyd";
                    break;
                default:
                    eventKey = "hq.ph.zsb";
                    break;
            }
            // Each speed-list position maps to its own event key.
            EMLogEvent.logEvent(speedListTabs, eventKey);
        }
    }

    /**
     * Returns null for a null or empty array. Otherwise it returns a new manager holding, in array
     * order, every bundle that has both a name and a code.
     */
    private NearStockManager buildNearStockManager(DataBundle[] data) {
        NearStockManager nsm = null;
        if (data != null && data.length != 0) {
            nsm = NearStockManager.newInstance();
            for (DataBundle aData : data) {
                // Skips empty slots, since the click handlers size the array at 3 but fill only
                // bkCount slots.
                if (aData != null && aData.get(StockListRequest.STOCK_NAME) != null && aData.get(StockListRequest.STOCK_CODE) != null) {
                    nsm.add(aData.get(StockListRequest.STOCK_NAME), aData.get(StockListRequest.STOCK_CODE));
                }
            }
        }
        return nsm;
    }

    private void openStockActivity(NearStockManager nsm, Stock stock) {
        // Nothing opens unless the stock has a non-empty code and a non-empty name.
        if (stock != null && !StringUtils.isEmpty(stock.getCode()) && !StringUtils.isEmpty(stock.getStockName())) {
            Intent intent = new Intent();
            // The target activity is named by a class-name string, so this module needs no direct
            // reference to that class.
            intent.setClassName(AppContext.getContext(), "com.elveza.android.activity.StockActivity");
            Bundle bundle = new Bundle();
            // The stock and the manager both travel as Serializable extras under the keys "stock"
            // and "KEY_NEAR_STOCK_MANAGER".
            bundle.putSerializable("stock", stock);
            bundle.putSerializable("KEY_NEAR_STOCK_MANAGER", nsm);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

}
