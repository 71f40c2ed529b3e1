/*
 * Shows a row of index tabs built from IndexHelper's concerned-index list, followed by two action
 * tabs ("更多" and "定制"), above a ViewPager of compact minute-chart fragments and a rise/fall bar.
 * Tab i, pager page i, chart fragment i and indexCategories entry i all refer to the same index,
 * so the tabs and pages must be rebuilt together. Selecting an index tab expands the pager on that
 * page, and reselecting it toggles the pager between shown and hidden. While the pager is hidden,
 * two looping socket requests for shIndex and szIndex feed a combined rise/flat/fall bar; while it
 * is shown, the bar takes EventBus RiseFallData events for the current page. onActivityCreated
 * wires the views and then builds the tabs, and each setActive(true) refreshes the quotes.
 */
package com.elveza.android.thirdmarket.fragment.stocktable.tabs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.lifecycle.ActivityBinder;
import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataFormatter;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.sdk.net.socket.protocol.index.IndexQuoteRequest;
import com.elveza.android.sdk.net.socket.protocol.p5068.StockListRequest;
import com.elveza.android.sdk.net.socket.protocol.p5068.dto.SortType;
import com.elveza.android.sdk.net.socket.protocol.p5068.dto.StockType;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.fragment.chart.SelfStockMinuteChartFragment;
import com.elveza.android.stocktable.activity.EditConcernedIndexActivity;
import com.elveza.android.stocktable.activity.QuoteListActivity;
import com.elveza.android.stocktable.adapter.HSIndexPagerAdapter;
import com.elveza.android.stocktable.bean.IndexCategory;
import com.elveza.android.stocktable.helper.IndexCodes;
import com.elveza.android.stocktable.helper.IndexHelper;
import com.elveza.android.stocktable.helper.TabLayoutUtils;
import com.elveza.android.stocktable.ui.fragment.quote.QuoteTabBaseFragment;
import com.elveza.android.stocktable.ui.view.HSIndexBlockView;
import com.elveza.android.stocktable.ui.view.RiseFallBar;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.log.Logger;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import skin.lib.SkinTheme;

/**
 * Index header for the stock table. The pager's visibility is the single expanded/collapsed flag
 * that the tab listener, requestIndexQuotes, the loop life, onEvent and onPause all read.
 */
public class QuoteSBIndexFragment extends QuoteTabBaseFragment {

    private final int initialPage = 1;
    private RiseFallBar riseFallBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Latest SH counts from the collapsed-state poll. They are kept so that showCombinedBar can
     * add them to the SZ half whenever either response arrives.
     */
    private final RiseFallBar.RiseFallData shIndexBar = new RiseFallBar.RiseFallData();
    /**
     * Latest SZ counts. They are the counterpart of shIndexBar and are updated only by the SZ
     * request's success callback.
     */
    private final RiseFallBar.RiseFallData szIndexBar = new RiseFallBar.RiseFallData();

    /**
     * The field is final, so loadIndexTabs must refill this same list in place. The touch
     * listener, onEvent and requestIndexList all read it by position.
     */
    private final List<IndexCategory> indexCategories = IndexHelper.getConcernedIndexList();

    /**
     * One minute-chart fragment per category, in the same order. It is handed to
     * HSIndexPagerAdapter only when the adapter is first created.
     */
    private final ArrayList<SelfStockMinuteChartFragment> chartFragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEvent receive RiseFallData posts. onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_quote_hs_index, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = getView();
        // getView() is null when no view was created, and every step below needs the inflated
        // views.
        if (rootView == null) {
            return;
        }
        // initViews must run first because loadIndexTabs uses tabLayout and viewPager.
        initViews(rootView);
        loadIndexTabs();
    }

    private void initViews(View rootView) {
        riseFallBar = rootView.findViewById(R.id.rise_fall_bar);
        ImageView scrollRight = rootView.findViewById(R.id.iv_scroll_right);
        tabLayout = rootView.findViewById(R.id.tab_index);
        // The screen width minus a 20dp margin is split into thirds, so three tabs fit across. For
        // example, a 1080px screen where dp2px(20) gives 60 leaves 1020px, which makes each tab
        // 340px wide.
        final int availableWidth = AppContext.get().getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(20.0f);
        TabLayoutUtils.setTabWidth(tabLayout, availableWidth / 3);

        final View moreContainer = rootView.findViewById(R.id.fl_iv_container);
        moreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls by the full available width, which pages the strip forward about three
                // tabs at a time.
                tabLayout.smoothScrollBy(availableWidth, 0);
            }
        });

        tabLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // canScrollHorizontally(1) checks the rightward direction. The arrow stays active
                // while more tabs lie to the right and is disabled and dimmed to 0.3 once the
                // strip reaches its end.
                if (tabLayout.canScrollHorizontally(1)) {
                    moreContainer.setEnabled(true);
                    scrollRight.setAlpha(1.0f);
                } else {
                    moreContainer.setEnabled(false);
                    scrollRight.setAlpha(0.3f);
                }
            }
        });
        tabLayout.addOnTabSelectedListener(tabListener);

        viewPager = rootView.findViewById(R.id.index_vp);
        // Only single taps on the chart open the detail screen. onSingleTapUp returns true just
        // for a tap, so swipes fall through to the ViewPager.
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            GestureDetector gestureDetector = new GestureDetector(AppContext.get(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {

                    final int currentItem = viewPager.getCurrentItem();

                    // The manager is filled with every index in category order, so its positions
                    // match the pager's, and it is passed along so the detail screen knows the
                    // neighbouring indices.
                    final NearStockManager manager = NearStockManager.newInstance();
                    for (IndexCategory category : indexCategories) {
                        manager.add(category.getCodeWithMarket(), category.getName());
                    }
                    manager.setCurrentPosition(currentItem);

                    // Takes the stock at the pager's current page. openStockDetail ignores it if
                    // it is null or lacks a code or name.
                    final Stock stock = manager.getStockAt(currentItem);
                    openStockDetail(manager, stock);
                    EMLogEvent.logEvent(tabLayout, "hq.zs.click");

                    return true;
                }

                // Returning false for anything that is not a tap leaves paging to the ViewPager.
                return false;
            }
        });
        viewPager.addOnPageChangeListener(pageListener);
    }

    /**
     * Rebuilds the categories, chart fragments, adapter stock list and tabs as one step so their
     * positions stay aligned. It runs at start-up and again after the customise screen returns
     * RESULT_OK.
     */
    private void loadIndexTabs() {

        // 刷新IndexCategories的数据
        indexCategories.clear();
        // Reloading here picks up the edits made in EditConcernedIndexActivity, because the field
        // initializer only ran once.
        indexCategories.addAll(IndexHelper.getConcernedIndexList());
        // Cleared so that the list is refilled with exactly one fragment per category.
        this.chartFragments.clear();

        List<Stock> stocks = new ArrayList<>(indexCategories.size());
        for (IndexCategory category : indexCategories) {
            stocks.add(new Stock(category.getCodeWithMarket(), category.getName()));
            SelfStockMinuteChartFragment chartFragment = new SelfStockMinuteChartFragment();
            chartFragment.setPriceBoardEnabled(true);
            chartFragment.setCompactMode(true);
            chartFragments.add(chartFragment);
        }

        PagerAdapter adapter = viewPager.getAdapter();
        // The adapter is created only on the first build. Later rebuilds only push the new stock
        // list through setStocks.
        if (adapter == null) {
            adapter = new HSIndexPagerAdapter(getChildFragmentManager(), chartFragments);
            viewPager.setAdapter(adapter);
        }
        if (adapter instanceof HSIndexPagerAdapter) {
            ((HSIndexPagerAdapter) adapter).setStocks(stocks);
        }
        // The tabs are added with setSelected false, so building the strip does not fire
        // onTabSelected for each tab.
        tabLayout.removeAllTabs();
        for (IndexCategory category : indexCategories) {
            final TabLayout.Tab tab = tabLayout.newTab();

            final HSIndexBlockView view = new HSIndexBlockView(getContext());
            HSIndexBlockView.IndexData indexData = new HSIndexBlockView.IndexData();
            indexData.setName(category.getName());
            indexData.setCode(category.getCodeWithMarket());
            view.setIndexData(indexData);
            tab.setCustomView(view);

            tabLayout.addTab(tab, false);
        }

        // The two action tabs are always appended last. handleTabPosition and reSkin find them at
        // positions count-2 ("more") and count-1 ("customise").
        TabLayout.Tab moreTab = tabLayout.newTab();
        final TextView moreButton = new TextView(getContext());
        moreButton.setText("更多");
        moreButton.setCompoundDrawablesWithIntrinsicBounds(null, ColorUtil.getDrawable(R.drawable.ic_index_more), null, null);
        moreButton.setTextColor(ColorUtil.getColor(R.color.stock_code));
        moreButton.setGravity(Gravity.CENTER);
        moreTab.setCustomView(moreButton);
        tabLayout.addTab(moreTab, false);

        final TabLayout.Tab settingsTab = tabLayout.newTab();
        final TextView settingsButton = new TextView(getContext());
        settingsButton.setCompoundDrawablesWithIntrinsicBounds(null, ColorUtil.getDrawable(R.drawable.ic_index_setting), null, null);
        settingsButton.setText("定制");
        settingsButton.setTextColor(ColorUtil.getColor(R.color.stock_code));
        settingsButton.setGravity(Gravity.CENTER);
        settingsTab.setCustomView(settingsButton);
        tabLayout.addTab(settingsTab, false);

        // If the pager was expanded when the fragment last paused, selecting tab 0 runs
        // onTabSelected, which shows the pager on page 0. When it was collapsed, no tab is
        // selected here.
        if (!IndexHelper.isCollapsed()) {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab != null) {
                tab.select();
            }
        }
    }

    /**
     * Keeps the tab strip in step with swipes in the pager.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null) {
                // The isSelected check matters because selecting a tab that is already selected
                // would go to onTabReselected, which would collapse the pager in the middle of a
                // swipe.
                if (!tab.isSelected()) {
                    tab.select();
                }
                View view = tab.getCustomView();
                if (view instanceof HSIndexBlockView) {
                    view.setSelected(true);
                    view.invalidate();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Maps tab taps to either an action screen or pager expand/collapse. Both callbacks first test
     * for the action tabs.
     */
    private final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Action tabs open their screens and return, so they never move the indicator or the
            // pager.
            if (handleTabPosition(tab)) {
                return;
            }
            // Clears the indicator on every index block before it is set on the chosen one, so at
            // most one block shows it.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tempTab = tabLayout.getTabAt(i);
                if (tempTab == null) {
                    continue;
                }
                View view = tempTab.getCustomView();
                if (view instanceof HSIndexBlockView) {
                    if (((HSIndexBlockView) view).isIndicatorOn()) {
                        ((HSIndexBlockView) view).setIndicatorOn(false);
                        view.invalidate();
                    }
                }
            }

            View view = tab.getCustomView();
            if (view instanceof HSIndexBlockView) {
                ((HSIndexBlockView) view).setIndicatorOn(true);
                view.invalidate();
            }

            viewPager.setVisibility(View.VISIBLE);
            // The jump is unanimated. Selecting an index always expands the pager, so
            // requestIndexQuotes takes its expanded branch and restarts this page's chart.
            viewPager.setCurrentItem(tab.getPosition(), false);
            requestIndexQuotes();

            EMLogEvent.logEvent(tabLayout, "hs.zs.zhankai");
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // TabLayout still marks an action tab as selected after a tap, so a second tap on it
            // arrives here and must be routed the same way.
            if (handleTabPosition(tab)) {
                return;
            }
            // Reselecting an index tab toggles the pager. When it collapses, requestIndexQuotes
            // starts the SH/SZ polling, and when it expands, the current chart is restarted.
            viewPager.setVisibility(viewPager.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            View view = tab.getCustomView();
            if (view instanceof HSIndexBlockView) {
                ((HSIndexBlockView) view).setIndicatorOn(viewPager.getVisibility() == View.VISIBLE);
                view.invalidate();
            }
            requestIndexQuotes();

            boolean isExpand = viewPager.getVisibility() == View.VISIBLE;
            EMLogEvent.logEvent(tabLayout, isExpand ? "hs.zs.zhankai" : "hs.zs.shouqi");
        }

        /**
         * 处理“定制”、“更多”Tab的点击事件
         */
        private boolean handleTabPosition(TabLayout.Tab tab) {
            // Decides purely by position from the end. With 4 indices the count is 6, so position
            // 5 opens the customise screen, position 4 opens the list, and positions 0–3 return
            // false.
            int p = tab.getPosition();
            int c = tabLayout.getTabCount();
            if (p == c - 1) {
                Intent intent = new Intent(getContext(), EditConcernedIndexActivity.class);
                // Request code 1 is matched in onActivityResult to rebuild the tabs.
                startActivityForResult(intent, 1);
                EMLogEvent.logEvent(tabLayout, "hq.zs.set");
            } else if (p == c - 2) {
                Intent intent = new Intent(getContext(), QuoteListActivity.class);
                intent.putExtra("target_path", "/hsindex");
                startActivity(intent);
                EMLogEvent.logEvent(tabLayout, "hq.zs.more");
            } else {
                return false;
            }
            return true;
        }
    };

    /**
     * Applies a rise/fall update only while the pager is expanded and only when its code equals
     * the current page's category code, so updates for other pages are ignored. An out-of-range
     * page index throws and is caught below.
     */
    public void onEvent(RiseFallBar.RiseFallData data) {
        try {
            if (viewPager != null && viewPager.getVisibility() == View.VISIBLE && data != null) {
                int currentPosition = viewPager.getCurrentItem();
                IndexCategory firstCodeIndicatorResult = indexCategories.get(currentPosition);
                String firstCode = firstCodeIndicatorResult.getCodeWithMarket();
                if (firstCode.equals(data.getCode())) {
                    riseFallBar.setData(data);
                    riseFallBar.postInvalidate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void reSkin(SkinTheme type) {
        super.reSkin(type);
        if (tabLayout != null) {
            // The action tabs' colours and icons were resolved through ColorUtil when they were
            // created, so a skin change has to apply them again.
            TabLayout.Tab moreTab = tabLayout.getTabAt(tabLayout.getTabCount() - 2);
            if (moreTab != null && moreTab.getCustomView() instanceof TextView) {
                ((TextView) moreTab.getCustomView()).setTextColor(ColorUtil.getColor(R.color.stock_code));
                ((TextView) moreTab.getCustomView()).setCompoundDrawablesWithIntrinsicBounds(null, ColorUtil.getDrawable(R.drawable.ic_index_more), null, null);
            }
            TabLayout.Tab settingTab = tabLayout.getTabAt(tabLayout.getTabCount() - 1);
            if (settingTab != null && settingTab.getCustomView() instanceof TextView) {
                ((TextView) settingTab.getCustomView()).setTextColor(ColorUtil.getColor(R.color.stock_code));
                ((TextView) settingTab.getCustomView()).setCompoundDrawablesWithIntrinsicBounds(null, ColorUtil.getDrawable(R.drawable.ic_index_setting), null, null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // setActive(true) is run again only when the fragment is both flagged active and visible
        // to the user, which reactivates the current chart and refreshes the quotes.
        if (isActive() && getUserVisibleHint()) {
            setActive(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores whether the pager is collapsed. loadIndexTabs reads this through
        // IndexHelper.isCollapsed to decide whether to open tab 0.
        boolean isExpand = viewPager.getVisibility() == View.VISIBLE;
        //记住展开和收起的状态
        IndexHelper.setCollapsed(!isExpand);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (viewPager != null) {
            final int currentItem = viewPager.getCurrentItem();

            // The bounds check guards against an empty or shorter fragment list. Returning here
            // also skips refreshIndexData below.
            if (currentItem < 0 || currentItem >= chartFragments.size()) {
                return;
            }

            SelfStockMinuteChartFragment fragment = chartFragments.get(currentItem);
            if (fragment != null && fragment.isAdded()) {
                fragment.setActive(active);
            }
        }

        if (active && isAdded()) {
            refreshIndexData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the screen opened with request code 1 triggers a rebuild.
        // Cancelling leaves the tabs as they are.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            loadIndexTabs();
        }
    }

    /**
     * 刷新指数数据
     */
    private void refreshIndexData() {
        // requestIndexList fills the price figures on the tabs, and requestIndexQuotes either
        // restarts the chart or starts the bar polling.
        requestIndexList();
        requestIndexQuotes();
    }

    /**
     * 更新指数涨跌家数 (仅折叠状态下刷新)
     */
    private void requestIndexQuotes() {

        // 展开时只重新激活当前分时图
        if (viewPager == null || viewPager.getVisibility() == View.VISIBLE) {
            // Calling inactivate before setActive(true) forces the visible chart to start again
            // rather than stay in its previous state.
            if (viewPager != null) {
                final int currentItem = viewPager.getCurrentItem();

                if (currentItem < 0 || currentItem >= chartFragments.size()) {
                    return;
                }

                SelfStockMinuteChartFragment fragment = chartFragments.get(currentItem);
                if (fragment != null && fragment.isAdded()) {
                    fragment.inactivate();
                    fragment.setActive(true);
                }
            }
            return;
        }

        // 暂停页面激活
        final int currentItem = viewPager.getCurrentItem();
        SelfStockMinuteChartFragment fragment = chartFragments.get(currentItem);
        if (fragment != null && fragment.isAdded()) {
            fragment.inactivate();
        }

        // The same bundle is used for the SZ request below, with its code replaced before that job
        // is built.
        DataBundle dataBundle = new DataBundle();
        dataBundle.put(IndexQuoteRequest.CODE, IndexCodes.shIndex.getCodeWithMarket());
        // Both requests share this life object. It reports STATE_ALIVE while the pager is
        // collapsed and STATE_DEAD once the pager is shown or null.
        LoopJob.Life life = new LoopJob.Life() {
            @Override
            public State getState(LoopJob job) {
                if (viewPager == null || viewPager.getVisibility() == View.VISIBLE) {
                    return State.STATE_DEAD;
                } else {
                    return State.STATE_ALIVE;
                }
            }

            @Override
            protected void onLoopStop(LoopJob job) {

            }

            @Override
            protected void onLoopStart(LoopJob job) {
            }
        };

        //sh
        SocketJobBuilder.create(new IndexQuoteRequest(), "QuoteHSIndexFragment_P2206_Index_SH") //
                .withRequestData(dataBundle)//
                .prepare() //
                .bindTo(this) //
                .withBinder(new ActivityBinder(this)) //
                .withOption(JobOptions.DEFAULT) //
                .withLife(life)//
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle outBundle = job.getResponse();
                        // Each response updates only its own market's counts, then both halves are
                        // passed to showCombinedBar.
                        final Short mUpCount = outBundle.get(IndexQuoteRequest.RISE_COUNT);
                        final Short mEqCount = outBundle.get(IndexQuoteRequest.FLAT_COUNT);
                        final Short mDownCount = outBundle.get(IndexQuoteRequest.FALL_COUNT);

                        shIndexBar.setRiseCount(mUpCount);
                        shIndexBar.setFlatCount(mEqCount);
                        shIndexBar.setFallCount(mDownCount);
                        showCombinedBar(shIndexBar, szIndexBar);

                    }
                }).onFail(new JobCallback() {
            @Override
            public void run(Job job) {
                Logger.e("QuoteHSIndexFragment", "request indexData onFail 5068.");
            }
        }).build().start();

        // sz
        dataBundle.put(IndexQuoteRequest.CODE, IndexCodes.szIndex.getCodeWithMarket());
        SocketJobBuilder.create(new IndexQuoteRequest(), "QuoteHSIndexFragment_P2206_Index_SZ") //
                .withRequestData(dataBundle)//
                .prepare() //
                .bindTo(this) //
                .withBinder(new ActivityBinder(this)) //
                .withOption(JobOptions.DEFAULT) //
                .withLife(life)//
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle outBundle = job.getResponse();
                        // Mirrors the SH callback but fills szIndexBar.
                        final Short mUpCount = outBundle.get(IndexQuoteRequest.RISE_COUNT);
                        final Short mEqCount = outBundle.get(IndexQuoteRequest.FLAT_COUNT);
                        final Short mDownCount = outBundle.get(IndexQuoteRequest.FALL_COUNT);

                        szIndexBar.setRiseCount(mUpCount);
                        szIndexBar.setFlatCount(mEqCount);
                        szIndexBar.setFallCount(mDownCount);
                        showCombinedBar(shIndexBar, szIndexBar);

                    }
                }).onFail(new JobCallback() {
            @Override
            public void run(Job job) {
                Logger.e("QuoteHSIndexFragment", "request indexData onFail 5068.");
            }
        }).build().start();
    }

    /**
     * Returns early until both markets have a non-zero total, so the first response alone never
     * draws half the data. For example, SH 1200/50/300 and SZ 1500/80/700 (rise/flat/fall) combine
     * into 2700/130/1000.
     */
    private void showCombinedBar(RiseFallBar.RiseFallData sh, RiseFallBar.RiseFallData sz) {
        long shDataCount = sh.getFallCount() + sh.getFlatCount() + sh.getRiseCount();
        long szDataCount = sz.getFallCount() + sz.getFlatCount() + sz.getRiseCount();
        if (shDataCount == 0 || szDataCount == 0) {
            return;
        }
        RiseFallBar.RiseFallData combined = new RiseFallBar.RiseFallData();
        combined.setFallCount(sh.getFallCount() + sz.getFallCount());
        combined.setFlatCount(sh.getFlatCount() + sz.getFlatCount());
        combined.setRiseCount(sh.getRiseCount() + sz.getRiseCount());
        if (riseFallBar != null) {
            riseFallBar.setData(combined);
            riseFallBar.postInvalidate();
        }
    }

    /**
     * 请求指数列表, 更新涨跌额和涨跌幅
     */
    private void requestIndexList() {
        // The codes are sent in category order, and applyIndexQuotes writes result i onto tab i,
        // so the rows must come back in CODE_LIST order.
        final String[] codes = new String[indexCategories.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = indexCategories.get(i).getCodeWithMarket();
        }

        DataBundle dataBundle = new DataBundle();
        dataBundle.put(StockListRequest.START_POS, 0);
        dataBundle.put(StockListRequest.REFRESH_FLAG, 0);
        dataBundle.put(StockListRequest.STOCK_TYPE, StockType.T0_ZI_XUAN);
        dataBundle.put(StockListRequest.PAGE_FLAG, (short) 0);
        dataBundle.put(StockListRequest.SORT_TYPE, SortType.DESC);
        dataBundle.put(StockListRequest.SORT_FIELD, (short) 0);
        // COUNT asks for exactly as many rows as there are codes, cast to short.
        dataBundle.put(StockListRequest.COUNT, (short) codes.length);

        // Only code, name, price, change and change-rate columns are requested for each index.
        dataBundle.put(StockListRequest.FIELD_LIST, new SocketField[]{StockListRequest.CODE, StockListRequest.NAME,
                StockListRequest.PRICE, StockListRequest.CHANGE, StockListRequest.CHANGE_RATE});
        dataBundle.put(StockListRequest.CODE_LIST, codes);

        SocketJobBuilder.create(new StockListRequest(), "QuoteHSIndexFragment_P5068_Index") //
                .withRequestData(dataBundle)//
                .prepare() //
                .bindTo(this) //
                .withBinder(new ActivityBinder(this)) //
                .withOption(JobOptions.DEFAULT) //
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        // The RESULT_LIST rows go straight to applyIndexQuotes. A null or empty
                        // list leaves the tabs unchanged.
                        List<DataBundle> outBundle = job.getResponse().get(StockListRequest.RESULT_LIST);
                        applyIndexQuotes(outBundle);

                    }
                }).onFail(new JobCallback() {
            @Override
            public void run(Job job) {
                Logger.e("QuoteHSIndexFragment", "request indexData onFail 5068.");
            }
        }).build().start();
    }

    /**
     * 填充收缩条里的数据
     *
     * @param outListBundles list
     */
    private void applyIndexQuotes(List<DataBundle> outListBundles) {
        // Nothing is done for a null or empty list, so the tabs keep their earlier values.
        if (outListBundles == null || outListBundles.size() == 0) {
            return;
        }

        for (int index = 0; index < outListBundles.size(); index++) {
            DataBundle bundleItem = outListBundles.get(index);
            // Rows are matched to tabs by index. Any row landing on an action tab is skipped by
            // the HSIndexBlockView check.
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab != null) {
                View view = tab.getCustomView();
                if (view instanceof HSIndexBlockView) {
                    String code = bundleItem.get(StockListRequest.CODE);
                    String name = bundleItem.get(StockListRequest.NAME);
                    Integer curValue = bundleItem.get(StockListRequest.PRICE);
                    Integer diffValue = bundleItem.get(StockListRequest.CHANGE);
                    Integer diffPer = bundleItem.get(StockListRequest.CHANGE_RATE);
                    short dPos = bundleItem.get(StockListRequest.DECIMAL);

                    // A price of 0 makes all three figures show EMPTY_VALUE. Otherwise price and
                    // change are formatted with the row's DECIMAL value, and the change rate with
                    // a fixed 2 plus "%".
                    String curStr = curValue == 0 ? DataFormatter.EMPTY_VALUE : DataFormatter.formatDecimal(curValue, dPos, dPos);
                    String diffStr = curValue == 0 ? DataFormatter.EMPTY_VALUE : DataFormatter.formatDecimal(diffValue, dPos, dPos);
                    String diffPerStr = curValue == 0 ? DataFormatter.EMPTY_VALUE : DataFormatter.formatDecimal(diffPer, 2, 2) + "%";

                    HSIndexBlockView.IndexData indexData = new HSIndexBlockView.IndexData();
                    indexData.setName(name);
                    indexData.setCode(code);
                    indexData.setChange(diffStr);
                    indexData.setPrice(curStr);
                    indexData.setChangeRate(diffPerStr);
                    // The raw change integer is passed along with the formatted strings.
                    indexData.setChangeValue(diffValue);
                    ((HSIndexBlockView) view).setIndexData(indexData);
                    view.postInvalidate();
                }
            }
        }
    }

    /**
     * Opens the stock activity by class name, passing the stock and the NearStockManager as
     * Serializable extras. It returns silently if the stock is missing, or if its code or name is
     * empty.
     */
    private void openStockDetail(NearStockManager manager, Stock stock) {
        if (stock == null || StringUtils.isEmpty(stock.getCode()) || StringUtils.isEmpty(stock.getStockName())) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(getContext(), "com.elveza.android.activity.StockActivity");
        Bundle bundle = new Bundle();
        bundle.putSerializable("stock", stock);
        bundle.putSerializable("KEY_NEAR_STOCK_MANAGER", manager);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
