/*
 * Shows the stocks related to the category codes passed in the launch intent, in a pull-to-refresh
 * list whose extra header columns scroll sideways with the rows. Data arrives in two layers:
 * stockRequest loads the list, and the load-more footer asks it for more. Once scrolling settles,
 * visibleRangeRequest re-fetches only the rows on screen and writes them over the matching slots.
 * Header sort clicks change the order used by both requests and reload from the top. The last
 * reported visible range is cached so that an unchanged range is not requested twice, and onPause
 * clears that cache.
 */
package com.elveza.android.stockpick.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.adapter.LoadMoreAdapter;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.ui.DsyLoadingView;
import com.elveza.android.display.ui.ReloadCallbacks;
import com.elveza.android.network.connect.NetworkErrors;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.adapter.StockAdapter;
import com.elveza.android.stockpick.activity.base.StockPickDsyActivity;
import com.elveza.android.stockpick.model.RelevantStockData;
import com.elveza.android.stockpick.model.VisibleRangeRequest;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stockpick.table.TableScrollHelper;
import com.elveza.android.stockpick.ui.SortableTitleBar;
import com.elveza.android.ui.DividerDecoration;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.ptrlayout.PtrRefreshHandler;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.DensityUtil;
import com.elveza.service.bean.RelevantStock;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

import java.util.List;

/**
 * 相关股票列表界面
 */
public class RelevantStockListActivity extends StockPickDsyActivity implements SortableTitleBar.SortTabClickListener {
    private EMPtrLayout ptrLayout; // 包装RecyclerView的下拉刷新控件
    private DsyLoadingView loadingView; // 状态展示布局
    private RecyclerView recyclerView; // 股票列表
    private LinearLayoutManager layoutManager; // 股票列表的布局管理器
    private LoadMoreAdapter loadMoreAdapter; // 带加载更多的包装适配器
    private StockAdapter stockAdapter; // 真正绑定数据的RecyclerView适配器

    private SortableTitleBar titleBar; // 包含了两列可排序的列头列表
    /**
     * Set to true on the first success that has at least one stock, and nothing here resets it.
     * The main-point header columns and the adapter's column count therefore come from that first
     * stock only.
     */
    private boolean headersLoaded = false; // 表示标题栏中的主营题材项有没有加载好

    // 相关股票列表请求模型
    private RelevantStockData stockRequest;
    // 可视范围数据请求模型，用于刷新可视范围内的数据
    private VisibleRangeRequest visibleRangeRequest;

    /**
     * -1 means no range has been reported yet. These keep the last reported range and are
     * reset in onPause.
     */
    private int firstVisiblePosition = -1; // 当前可见区域首个可见项位置
    private int lastVisiblePosition = -1; // 当前可见区域尾部的可见项位置
    /**
     * Null until a column is tapped, and null again after the name column is tapped; otherwise it
     * holds the field name for the tapped column. It is sent with both the list request and every
     * visible-range request, so refreshed rows follow the list's order.
     */
    private String sortField; // 排序字段
    private boolean sortDescending; // 是否降序排列
    /**
     * The second constructor argument is the sortable flag: the name column is built unsortable
     * and the price and change columns sortable. onError reads this flag through the title bar's
     * current item.
     */
    private SortableTitleBar.SortItem nameColumn = new SortableTitleBar.SortItem("名称",
            false, DensityUtil.dp2px(90), Gravity.LEFT)
            .setPadding(DensityUtil.dp2px(10), DensityUtil.dp2px(10));
    private SortableTitleBar.SortItem priceColumn = new SortableTitleBar.SortItem("最新",
            true, DensityUtil.dp2px(80), Gravity.RIGHT)
            .setPadding(0, DensityUtil.dp2px(10));
    private SortableTitleBar.SortItem changeColumn = new SortableTitleBar.SortItem("涨幅",
            true, DensityUtil.dp2px(100), Gravity.RIGHT)
            .setPadding(0, DensityUtil.dp2px(10));
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invest_activity_relevant_stock_list);
        // The codes string goes unchanged to both request models below, so the full list and the
        // visible-range refresh query the same categories.
        String title = getIntent().getStringExtra("arg_title");
        String codesStr = getIntent().getStringExtra("arg_category_codes");

        EMTitleBar emTitleBar = (EMTitleBar) findViewById(R.id.title_bar);
        emTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emTitleBar.setTitleText(title);

        // 初始化含可排序列头的TitleBar控件
        titleBar = (SortableTitleBar) findViewById(R.id.tb_sortable);
        titleBar.setHorizontalScrollEnable(true);
        titleBar.addItems(nameColumn, priceColumn, changeColumn);
        titleBar.setOnTabItemClickListener(this);

        // 初始化下拉刷新控件
        ptrLayout = (EMPtrLayout) findViewById(R.id.ptr_frame_layout);
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setRefreshHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull re-runs the full list request; requestCallback ends the refresh when the
                // result arrives.
                stockRequest.request();
            }
        });
        // Paging is driven by the LoadMoreAdapter footer set up below, not by the pull layout.
        ptrLayout.setLoadMoreEnabled(false);

        // 初始化加载状态的显示控件
        loadingView = (DsyLoadingView) findViewById(R.id.v_loading);
        loadingView.setOnReloadListener(new ReloadCallbacks.OnReloadListener() {
            @Override
            public void onReload() {
                loadingView.showLoading();
                stockRequest.request();
            }
        });

        // 初始化股票列表（实际数据列表）
        recyclerView = (RecyclerView) findViewById(R.id.rv_relevant_stock);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerDecoration itemDecoration = new DividerDecoration(1);
        itemDecoration.setColorRes(R.color.invest_list_divider);
        itemDecoration.setShowFirstDivider(false);
        itemDecoration.setShowLastDivider(false);
        itemDecoration.setPadding(DensityUtil.dp2px(10), 0);
        recyclerView.addItemDecoration(itemDecoration);
        stockAdapter = new StockAdapter(recyclerView);
        loadMoreAdapter = new LoadMoreAdapter(stockAdapter);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                stockRequest.requestMore();
            }
        });
        stockRequest = new RelevantStockData(true, requestCallback);
        stockRequest.setCategoryCodes(codesStr);
        visibleRangeRequest = new VisibleRangeRequest(false, visibleRangeCallback);
        visibleRangeRequest.setCategoryCodes(codesStr);
        getReqModelManager().add(stockRequest);
        getReqModelManager().add(visibleRangeRequest);

        // visibleRangeCallback writes refreshed rows into stockRequest.getDataList() and then only
        // notifies the adapter, so those rows show only if this is the list the adapter reads.
        stockAdapter.setDataList(stockRequest.getDataList());
        recyclerView.setAdapter(loadMoreAdapter);

        // 拖动时取消上报，停止滚动后延迟上报可视范围
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Dragging drops any pending report, so a range is never requested mid-scroll.
                // Reaching idle schedules a report 600 ms later, and another drag inside that
                // window cancels it.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    cancelVisibleRangeReport();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scheduleVisibleRangeReport();
                }
            }
        });

        // 使得具备多列列头的标题栏与数据行实现同步滚动效果
        TableScrollHelper tableScrollHelper = new TableScrollHelper(new TableScrollHelper.ScrollListener() {
            @Override
            public void onScroll(int scrollX) {
                // The rows' horizontal scroll offset is mirrored onto the header container so the
                // extra column titles stay above their cells.
                titleBar.getHeaderContainer().scrollTo(scrollX, 0);
            }
        });
        tableScrollHelper.attachToRecyclerView(recyclerView);
        tableScrollHelper.setParentView(ptrLayout);

        // 设置列表项的点击事件，点击进入个股行情
        stockAdapter.setOnStockClickListener(new StockAdapter.OnStockClickListener() {
            @Override
            public void onStockClick(String code, String name, int clickPosition) {
                // The manager is filled with every loaded stock in list order, and clickPosition
                // is set as its current index before the detail screen opens.
                NearStockManager manager = NearStockManager.newInstance();
                List<RelevantStock> relevantStocks = stockRequest.getDataList();
                for (int i = 0, size = relevantStocks.size(); i < size; ++i) {
                    RelevantStock relevantStock = relevantStocks.get(i);
                    manager.add(relevantStock.getCodeWithMarket(), relevantStock.getSecuName());
                }
                manager.setCurrentPosition(clickPosition);

                Stock stock = new Stock(code, name);
                StockNavigator.openStockDetail(RelevantStockListActivity.this, manager, stock);
            }
        });

        // 禁用RecyclerView的change动画
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Visible-range refreshes call notifyItemRangeChanged on rows already on screen; with
        // change animations off, those rows redraw in place instead of cross-fading.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * 获得焦点开始请求数据
     */
    @Override
    protected void onResume() {
        super.onResume();
        // First visit loads the list. A later resume only re-requests the visible rows; the range
        // was cleared in onPause, so they are always requested again.
        if (stockRequest.isEmpty()) {
            // Only an empty model shows the full-screen loading state; otherwise the existing rows
            // stay visible while the range refresh runs.
            loadingView.showLoading();
            stockRequest.request();
        } else {
            reportVisibleRange();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A report still queued from the last scroll would otherwise run while paused.
        cancelVisibleRangeReport();
        firstVisiblePosition = -1;
        lastVisiblePosition = -1;
    }

    /**
     * 列头点击事件
     * @param sortItem 当前点击的列头项
     * @param sortChange 升降序状态
     */
    @Override
    public void onTabItemClick(SortableTitleBar.SortItem sortItem, int sortChange) {
        // Only a sortChange of STATE_DESC counts as descending; any other value sorts ascending.
        sortDescending = (sortChange == SortableTitleBar.STATE_DESC);
        // Columns are matched by title text. A title matching none of the three leaves sortField
        // at its previous value, while sortDescending is still updated.
        if (nameColumn.getTitle().equals(sortItem.getTitle())) {
            sortField = null;
        } else if (priceColumn.getTitle().equals(sortItem.getTitle())) {
            sortField = "CurrentPrice";
        } else if (changeColumn.getTitle().equals(sortItem.getTitle())) {
            sortField = "Pchg";
        }
        stockRequest.setSort(sortField, sortDescending);

        // 排序后先隐藏列表并回到顶部，再重新加载
        ptrLayout.setVisibility(View.GONE);
        recyclerView.scrollToPosition(0);
        loadingView.showLoading();
        stockRequest.request();
    }

    /**
     * 更新主营题材项栏目的显示
     * @param stock 相关股票
     */
    private void showHeaderTabs(RelevantStock stock) {
        // Runs at most once, because headersLoaded guards the call. Each main point of the stock
        // becomes a 220 dp, centred, non-clickable column after the three fixed ones, in
        // SparseArray index order; for example, a map with two entries fills header children 3 and
        // 4.
        LinearLayout headerContainer = titleBar.getHeaderContainer();
        SparseArray<RelevantStock.MainPoint> mainPointMap = stock.getMainPointMap();
        for (int i = 0, size = mainPointMap.size(); i < size; ++i) {
            String title = mainPointMap.valueAt(i).getClassificationName();
            // Main-point columns are looked up from header child index 3 onward, after name, price
            // and rise. An existing child is retitled; a missing one is appended.
            View view = headerContainer.getChildAt(i + 3);
            if (view == null) {
                titleBar.addItems(new SortableTitleBar.SortItem(title, false, DensityUtil.dp2px(220), Gravity.CENTER).setPadding(0, DensityUtil.dp2px(10)).setClickable(false));
            } else {
                ((TextView) view).setText(title);
            }
        }
    }

    // 请求数据的回调
    private final DataCallback requestCallback = new DataCallback() {

        @Override
        public void onSuccess(boolean hasRawData, boolean hasMoreData, boolean stickyData) {
            // 数据有效，则更新界面的标题行
            if (hasRawData) {
                // The header is built from the first stock on the first success that returns rows.
                // The adapter's main-point count comes from the same map, so each row lays out as
                // many extra cells as the header has extra titles.
                if (!headersLoaded && !stockRequest.isEmpty()) {
                    RelevantStock firstStock = stockRequest.getDataList().get(0);
                    showHeaderTabs(firstStock);
                    stockAdapter.setMainPointCount(firstStock.getMainPointMap().size());
                    headersLoaded = true;
                }
                ptrLayout.setVisibility(View.VISIBLE);
                loadingView.hideLoading();
                ptrLayout.finishRefresh();
            }
            // This runs even without raw data, so the footer's has-more state always follows the
            // latest response.
            loadMoreAdapter.setHasMore(hasMoreData);
        }

        @Override
        public void onNoData(String msg) {
            // Notifying first lets the adapter redraw from the model's current contents before the
            // message replaces the list.
            loadMoreAdapter.notifyDataSetChanged();
            loadingView.showMessage("暂无相关数据");
            ptrLayout.setVisibility(View.GONE);
        }

        @Override
        public void onError(int errorCode, String errorMsg, boolean isPageError) {
            // A page error replaces the list with the message when there are no rows, or after a
            // sort click, which had already hidden the list. With rows present and a non-sortable
            // current item, only the pull is ended as failed, so the old rows stay. A non-page
            // error goes to the load-more footer.
            if (isPageError) {
                if (stockRequest.isEmpty()) {
                    loadingView.showMessage(errorMsg);
                    ptrLayout.setVisibility(View.GONE);
                } else if (titleBar.getCurrentItem().isSortable()) {
                    loadingView.showMessage(errorMsg);
                    ptrLayout.setVisibility(View.GONE);
                } else {
                    ptrLayout.finishRefreshWithResult(false);
                }
            } else {
                loadMoreAdapter.showLoadMoreError(NetworkErrors.getErrorMessage(errorCode, errorMsg));
            }
        }
    };

    // 可视范围请求的数据回调
    private final DataCallback visibleRangeCallback = new DataCallback() {
        @Override
        public void onSuccess(boolean hasRawData, boolean hasMoreData, boolean stickyData) {
            List<RelevantStock> overList = stockRequest.getDataList();
            int firstVisiblePos = visibleRangeRequest.getStartPosition();
            // Request positions are 1-based and list indices are 0-based. Example: a start of 4
            // with ten returned rows over a 50-row list gives startPos 3 and endPos min(12, 49) =
            // 12, replacing indices 3 to 12. Over an 8-row list, endPos is clamped to 7. An empty
            // reply makes endPos equal to startPos - 1, so nothing is replaced and a zero-count
            // change is notified.
            int startPos = firstVisiblePos - 1;
            List<RelevantStock> visibleList = visibleRangeRequest.getDataList();
            int endPos = Math.min(visibleList.size() + startPos - 1, overList.size() - 1);
            for (int i = startPos; i <= endPos; i++) {
                RelevantStock visibleObj = visibleList.get(i - startPos);
                overList.set(i, visibleObj);
            }
            loadMoreAdapter.notifyItemRangeChanged(startPos, endPos - startPos + 1);
        }

        @Override
        public void onError(int errorCode, String errorMsg, boolean isPageError) {}

        @Override
        public void onNoData(String message) {}
    };

    // 延迟执行的可视范围上报
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            reportVisibleRange();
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

    // 真正地可视范围重上报
    private void reportVisibleRange() {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = lastVisiblePosition();

        // 只有在可见范围变化时才上报
        if (firstVisiblePosition == RecyclerView.NO_POSITION
                || lastVisiblePosition == RecyclerView.NO_POSITION) {
            return;
        }
        // The range is stored before the request is sent, so the same range is not requested again
        // even if that request fails.
        if (firstVisiblePosition != this.firstVisiblePosition
                || lastVisiblePosition != this.lastVisiblePosition) {
            this.firstVisiblePosition = firstVisiblePosition;
            this.lastVisiblePosition = lastVisiblePosition;
            // Example: rows 3 to 12 visible gives a request starting at position 4 for 10 rows.
            // The current sort field and order are sent so the slice comes from the same ordering
            // as the list.
            int expectedLoad = lastVisiblePosition - firstVisiblePosition + 1;
            visibleRangeRequest.setRange(sortField, sortDescending, firstVisiblePosition + 1, expectedLoad);
            visibleRangeRequest.request();
        }
    }

    // 预定可视范围变更上报
    private void scheduleVisibleRangeReport() {
        // uiHandler comes from the base activity. Posting and removal use the same runnable
        // instance, so cancelVisibleRangeReport removes exactly this pending report.
        uiHandler.postDelayed(scrollRunnable, 600);
    }

    // 取消可视范围变更重上报
    private void cancelVisibleRangeReport() {
        uiHandler.removeCallbacks(scrollRunnable);
    }
}
