/*
 * Shows the hot-theme list and fills it in three stages. themeRequest loads the theme rows,
 * allThemeRequest re-fetches the rows on screen once scrolling settles and writes them over the
 * matching slots, and fetchQuotes then requests quotes for the visible rows. Quote results go
 * through updateQuotes, which notifies only rows whose quote differs from the adapter's cached
 * map. hqJob tracks one quote job at a time. It is cancelled on pull-to-refresh, drag, pause, an
 * empty or failed list load, and before a replacement job is started. A visible-range cache,
 * cleared in onPause, keeps an unchanged range from being requested twice.
 */
package com.elveza.android.stockpick.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.View;

import com.elveza.android.adapter.LoadMoreAdapter;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.ui.DsyLoadingView;
import com.elveza.android.display.ui.ReloadCallbacks;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.network.connect.NetworkErrors;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.adapter.ThemeAdapter;
import com.elveza.android.stockpick.activity.base.StockPickDsyActivity;
import com.elveza.android.stockpick.model.AllThemeRequest;
import com.elveza.android.stockpick.model.ThemeListRequest;
import com.elveza.android.stockpick.table.QuoteRequester;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stockpick.ui.SortableTitleBar;
import com.elveza.android.ui.DividerDecoration;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.ptrlayout.PtrRefreshHandler;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.service.bean.AllTheme;
import com.elveza.service.bean.HQData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 热门主题列表界面
 */
public class ThemeListActivity extends StockPickDsyActivity {
    private EMPtrLayout ptrLayout; // 包装RecyclerView的下拉刷新控件
    private DsyLoadingView loadingView; // 状态展示布局

    private RecyclerView recyclerView; // 主题列表
    private LinearLayoutManager layoutManager; // 列表的布局管理器
    private ThemeAdapter themeAdapter; // 页面真正的数据适配器
    private LoadMoreAdapter loadMoreAdapter; // 带加载更多的包装适配器

    private ThemeListRequest themeRequest; // 热门主题列表请求模型
    private AllThemeRequest allThemeRequest; // 可视范围内的主题数据请求模型
    /**
     * Only the most recent quote job is kept; fetchQuotes cancels the old one before replacing it.
     */
    private Job hqJob; // 可视项行情请求任务
    /**
     * -1 means no range has been reported yet. onPause resets both fields to
     * RecyclerView.NO_POSITION, which is also -1, so the next report always counts as a change.
     */
    private int firstVisiblePosition = -1;
    private int lastVisiblePosition = -1;
    /**
     * This tag is sent with every quote request.
     */
    private final String tag = ThemeListActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invest_activity_theme_list);

        EMTitleBar emTitleBar = (EMTitleBar) findViewById(R.id.title_bar);
        emTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emTitleBar.setTitleText("热门主题");

        // 初始化下拉刷新控件
        ptrLayout = (EMPtrLayout) findViewById(R.id.ptr_frame_layout);
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setRefreshHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Cancelling first stops a quote reply for the old rows from being applied while
                // the list reloads.
                cancelHqJob();
                themeRequest.request();
            }
        });
        ptrLayout.setLoadMoreEnabled(false);
        SortableTitleBar sortableTitleBar = (SortableTitleBar) findViewById(R.id.tb_sortable);
        sortableTitleBar.setHorizontalScrollEnable(false);
        // The three headers are not clickable and no tab listener is set, so this list is never
        // re-sorted; horizontal header scrolling is off.
        sortableTitleBar.addItems(new SortableTitleBar.SortItem("名称", false, 8, Gravity.LEFT)
                        .setPadding(DensityUtil.dp2px(10), 0)
                        .setClickable(false),
                new SortableTitleBar.SortItem("涨幅", false, 5, Gravity.RIGHT)
                        .setPadding(0, DensityUtil.dp2px(10))
                        .setClickable(false),
                new SortableTitleBar.SortItem("领涨股", false, 5, Gravity.RIGHT)
                        .setPadding(0, DensityUtil.dp2px(10))
                        .setClickable(false));

        // 初始化加载状态的显示控件
        loadingView = (DsyLoadingView) findViewById(R.id.v_loading);
        loadingView.setOnReloadListener(new ReloadCallbacks.OnReloadListener() {
            @Override
            public void onReload() {
                loadingView.showLoading();
                themeRequest.request();
            }
        });

        // 初始化主题列表
        recyclerView = (RecyclerView) findViewById(R.id.rv_all_topic);
        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        DividerDecoration itemDecoration = new DividerDecoration(1);
        itemDecoration.setColorRes(R.color.invest_list_divider);
        itemDecoration.setShowFirstDivider(false);
        itemDecoration.setShowLastDivider(false);
        itemDecoration.setPadding(DensityUtil.dp2px(10), 0);
        recyclerView.addItemDecoration(itemDecoration);
        themeAdapter = new ThemeAdapter();

        loadMoreAdapter = new LoadMoreAdapter(themeAdapter);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                themeRequest.requestMore();
            }
        });

        themeRequest = new ThemeListRequest(true, themeListCallback);
        getReqModelManager().add(themeRequest);
        allThemeRequest = new AllThemeRequest(true, allThemeCallback);
        getReqModelManager().add(allThemeRequest);

        // allThemeCallback writes into themeRequest.getDataList() and only notifies the adapter,
        // so refreshed rows show only if this is the list the adapter reads.
        themeAdapter.setDataList(themeRequest.getDataList());
        themeAdapter.setClickListener(new ThemeActionListener());

        recyclerView.setAdapter(loadMoreAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Dragging also cancels the running quote job, because the visible rows are about
                // to change. The idle state only schedules the range report, and the quote fetch
                // follows from allThemeCallback.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    cancelVisibleRangeReport();
                    cancelHqJob();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scheduleVisibleRangeReport();
                }
            }
        });
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    // 这里启用了两层获取数据的流程，首先是拿到一组题材的基本信息，然后拿可视区域内的题材去拉对应的涨幅数据
    @Override
    protected void onResume() {
        super.onResume();
        if (themeRequest.isEmpty()) {
            loadingView.showLoading();
            themeRequest.request();
        } else {
            // With rows already loaded, only the range refresh is requested, and its callback in
            // turn starts a new quote fetch.
            reportVisibleRange();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        firstVisiblePosition = RecyclerView.NO_POSITION;
        lastVisiblePosition = RecyclerView.NO_POSITION;
        // Both the quote job and any pending range report are stopped so that nothing updates the
        // list while paused.
        cancelHqJob();
        cancelVisibleRangeReport();
    }

    private void cancelVisibleRangeReport() {
        uiHandler.removeCallbacks(visibleRangeRunnable);
    }

    // 真正地可视范围重上报
    private void reportVisibleRange() {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = lastVisiblePosition();

        // 只有在可见范围变化时才上报
        if (firstVisiblePosition == RecyclerView.NO_POSITION
                || lastVisiblePosition == RecyclerView.NO_POSITION) {
            return;
        }
        if (firstVisiblePosition != this.firstVisiblePosition
                || lastVisiblePosition != this.lastVisiblePosition) {
            this.firstVisiblePosition = firstVisiblePosition;
            this.lastVisiblePosition = lastVisiblePosition;
            int expectedLoad = lastVisiblePosition - firstVisiblePosition + 1;
            // Example: rows 0 to 7 visible gives a request starting at position 1 for 8 rows. No
            // sort arguments are sent, since this list is never re-sorted.
            allThemeRequest.setRange(firstVisiblePosition + 1, expectedLoad);
            allThemeRequest.request();
        }
    }

    // 预定可视范围变更上报
    private void scheduleVisibleRangeReport() {
        uiHandler.postDelayed(visibleRangeRunnable, 600);
    }

    private final Runnable visibleRangeRunnable = new Runnable() {
        @Override
        public void run() {
            reportVisibleRange();
        }
    };

    public class ThemeActionListener implements ThemeAdapter.ClickListener {

        @Override
        public void onThemeClick(boolean isRelevant, String categoryCodes, String categoryNames, String title) {
            StockNavigator.openTheme(ThemeListActivity.this, isRelevant, categoryCodes, categoryNames, title);
        }

        @Override
        public void onStockClick(String code, String name) {
            StockNavigator.openStock(ThemeListActivity.this, code, name);
        }
    }

    private void cancelHqJob() {
        // hqJob is null until the first quote request. After that it keeps the last job started,
        // which may already be finished or cancelled.
        if (hqJob != null) {
            hqJob.cancel();
        }
    }

    // 主题列表请求的回调
    private final DataCallback themeListCallback = new DataCallback() {
        @Override
        public void onSuccess(boolean hasRawData, boolean hasMoreData, boolean stickyData) {
            // When there is no raw data, the loading view and pull state are left as they were,
            // but the has-more state and the quote fetch still run.
            if (hasRawData) {
                loadingView.hideLoading();
                ptrLayout.finishRefresh();
            }
            loadMoreAdapter.setHasMore(hasMoreData);
            // Posting defers fetchQuotes until this callback returns, giving the RecyclerView a
            // chance to lay out the new rows before the visible positions are read.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    fetchQuotes();
                }
            });
        }

        @Override
        public void onNoData(String msg) {
            loadMoreAdapter.notifyDataSetChanged();
            // Falls back to the fixed message unless StringUtils.isNotEmpty accepts msg.
            msg = !StringUtils.isNotEmpty(msg) ? "暂无相关数据" : msg;
            loadingView.showMessage(msg);
            ptrLayout.finishRefresh();
            cancelHqJob();
        }

        @Override
        public void onError(int errorCode, String errorMsg, boolean isPageError) {
            // A page error on an empty list shows the message; with rows present, only the pull is
            // ended as failed and the rows stay. Every path through onError also cancels the quote
            // job.
            if (isPageError) {
                if (themeRequest.isEmpty()) {
                    loadingView.showMessage(errorMsg);
                } else {
                    ptrLayout.finishRefreshWithResult(false);
                }
            } else {
                loadMoreAdapter.showLoadMoreError(NetworkErrors.getErrorMessage(errorCode, errorMsg));
            }
            cancelHqJob();
        }
    };

    // 用可视范围的数据替换列表中对应的项，然后请求行情
    private final DataCallback allThemeCallback = new DataCallback() {
        @Override
        public void onSuccess(boolean hasRawData, boolean hasMoreData, boolean stickyData) {
            List<AllTheme> overList = themeRequest.getDataList();
            int firstVisiblePos = allThemeRequest.getStartPosition();
            int startPos = firstVisiblePos - 1;
            List<AllTheme> visibleList = allThemeRequest.getDataList();
            // Same index mapping as the related-stock list. Example: a start of 1 with 8 rows over
            // a 20-row list replaces indices 0 to 7. A reply longer than the rows left in the list
            // is cut at overList.size() - 1.
            int endPos = Math.min(visibleList.size() + startPos - 1, overList.size() - 1);
            for (int i = startPos; i <= endPos; i++) {
                AllTheme visibleObj = visibleList.get(i - startPos);
                overList.set(i, visibleObj);
            }
            loadMoreAdapter.notifyItemRangeChanged(startPos, endPos - startPos + 1);
            // Each range refresh is followed by a quote fetch, so quotes are requested for the
            // rows just replaced.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    fetchQuotes();
                }
            });
        }

        @Override
        public void onError(int errorCode, String errorMsg, boolean isPageError) {

        }

        @Override
        public void onNoData(String message) {

        }
    };

    // 获取最后一个可见数据项的位置，不计加载更多项
    private int lastVisiblePosition() {
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        if (lastVisiblePosition == RecyclerView.NO_POSITION) {
            lastVisiblePosition = RecyclerView.NO_POSITION;
        } else if (loadMoreAdapter.getItemViewType(lastVisiblePosition) == Integer.MIN_VALUE) {
            lastVisiblePosition--;
        }
        return lastVisiblePosition;
    }

    // 请求可见项的行情数据
    private void fetchQuotes() {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = lastVisiblePosition();
        if (firstVisiblePosition == RecyclerView.NO_POSITION
                || lastVisiblePosition == RecyclerView.NO_POSITION) {
            return;
        }
        List<AllTheme> list = themeRequest.getDataList();
        List<String> codesList = new ArrayList<>();
        // Null rows and rows that fail isSendHQStockDataValid are skipped; each code is the market
        // followed by the security code. Example: visible rows 2 to 6 with rows 3 and 5 failing
        // the check give three codes.
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            AllTheme obj = list.get(i);
            if (obj != null && obj.isSendHQStockDataValid()) {
                codesList.add(obj.getMarket() + obj.getSecuCode());
            }
        }
        int size = codesList.size();
        // With no codes, nothing is cancelled or started, so an earlier job may still deliver to
        // updateQuotes.
        if (size > 0) {
            String[] codes = codesList.toArray(new String[size]);
            // The previous job is cancelled before hqJob is reassigned, so only the newest job can
            // still deliver and later be cancelled.
            cancelHqJob();
            hqJob = QuoteRequester.requestQuotes(this, tag, codes, new QuoteRequester.QuoteCallback() {
                @Override
                public void onQuotes(Map<String, HQData> dataMap) {
                    updateQuotes(dataMap);
                }
            });
            hqJob.start();
        }
    }

    // 在主线程中刷新行情有变化的可见项
    private void updateQuotes(final Map<String, HQData> dataMap) {
        // The quote callback may arrive off the main thread. runOnUiThread runs the block at once
        // when already on the main thread and posts it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The visible range is read again at delivery time, because the list may have
                // scrolled since the request was sent.
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition = lastVisiblePosition();
                if (firstVisiblePosition == RecyclerView.NO_POSITION
                        || lastVisiblePosition == RecyclerView.NO_POSITION) {
                    return;
                }
                Map<String, HQData> cacheMap = themeAdapter.getQuoteMap();
                List<AllTheme> list = themeRequest.getDataList();
                for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                    AllTheme obj = list.get(i);
                    HQData hqData = dataMap.get(obj.getCodeWithMarket());
                    if (hqData != null) {
                        // A row is notified only when there is no cache map or its quote is not
                        // equal to the cached one, and the HQData is passed as the change payload.
                        // Example: rows 0 to 5 visible, quotes found for rows 1 and 4, row 1 equal
                        // to its cached quote: only row 4 is notified.
                        if ((cacheMap == null || !hqData.equals(cacheMap.get(obj.getCodeWithMarket())))) {
                            loadMoreAdapter.notifyItemChanged(i, hqData);
                        }
                    }
                }
                // The whole new map replaces the adapter's cache, including the entries for rows
                // that were not notified.
                themeAdapter.setQuoteMap(dataMap);
            }
        });
    }
}
