/*
 * Shows the signed-in user's followed themes as a table whose header scrolls sideways with the
 * rows, and polls live quotes for the rows on screen. TopicRepository loads the themes and reports
 * back through the DataCallback methods. onSuccess then re-sorts, resizes the list and schedules
 * polling. The topics field always holds the list the adapter is showing, so visible adapter
 * positions can index it when quote codes are built and when quotes are applied. Polling is
 * cancelled on drag, pause, error and re-sort, and restarted when scrolling goes idle or after
 * data arrives; refreshJob holds the single live quote job.
 */
package com.elveza.android.stockpick.detail;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elveza.account.AccountManager;
import com.elveza.android.display.model.PageContext;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.component.ViewComponent;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.network.connect.NetworkErrors;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.adapter.TopicAdapter;
import com.elveza.android.stockpick.model.TopicRepository;
import com.elveza.android.stockpick.fragment.ConcernFragment;
import com.elveza.android.stockpick.table.QuoteRequester;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stockpick.table.TableScrollHelper;
import com.elveza.android.stockpick.ui.SortableTitleBar;
import com.elveza.android.stockpick.ui.SubtitleBar;
import com.elveza.android.ui.DividerDecoration;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DensityUtil;
import com.elveza.service.bean.HQData;
import com.elveza.service.bean.MyFocusedThemes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 自选主题
 */
public class ConcernTopicPage extends ViewComponent implements DataCallback, SortableTitleBar.SortTabClickListener{

    /**
     * Passed to QuoteRequester as the request tag for this page's quote jobs.
     */
    private final String tag = ConcernTopicPage.class.getSimpleName();

    private TopicRepository topicRepository;
    private TopicAdapter topicAdapter;

    private RecyclerView recyclerView;
    private TableScrollHelper scrollSync;
    private SortableTitleBar sortBar;
    private Handler mainHandler;

    private SortableTitleBar.SortItem nameColumn;
    private SortableTitleBar.SortItem riseColumn;
    private SortableTitleBar.SortItem followDateColumn;
    private LinearLayoutManager layoutManager;

    private ConcernFragment concernFragment;

    private Job refreshJob;
    /**
     * Mirror of the adapter's current data list: either the repository list itself or a sorted
     * copy of it. Row positions in the RecyclerView index into this list.
     */
    private List<MyFocusedThemes> topics;

    public ConcernTopicPage(ConcernFragment concernFragment, @NonNull View parentView, PageContext pageContext) {
        super(concernFragment, parentView, pageContext);
        // Posts to the main looper. Both the deferred and the delayed polling starts go through
        // this handler, so onPause can drop them together.
        mainHandler = new Handler(AppContext.getInstance().getMainLooper());
        nameColumn = new SortableTitleBar.SortItem("名称", false, DensityUtil.dip2px(120.0F), Gravity.LEFT).setPadding(DensityUtil.dip2px(10.0F), 0);
        riseColumn = new SortableTitleBar.SortItem("涨幅", true, DensityUtil.dip2px(90.0F), Gravity.RIGHT).setPadding(DensityUtil.dip2px(10.0F), 0);
        followDateColumn = new SortableTitleBar.SortItem("关注日期", true, DensityUtil.dip2px(120.0F), Gravity.LEFT).setPadding(DensityUtil.dip2px(30.0F), 0);
        this.concernFragment = concernFragment;
        SubtitleBar subtitleBar = (SubtitleBar) findView(R.id.sb_concern);
        subtitleBar.setTitle("关注主题");
        topicRepository = new TopicRepository(false, this);
        pageContext.register(topicRepository);
        sortBar = (SortableTitleBar) findView(R.id.tb_sortable);

        sortBar.setHorizontalScrollEnable(true);
        // The inline fourth column is marked unsortable, so only nameColumn, riseColumn and
        // followDateColumn reach sortTopics.
        sortBar.setColumns(nameColumn, riseColumn,
            new SortableTitleBar.SortItem("领涨股", false, DensityUtil.dip2px(100.0F), Gravity.RIGHT).setPadding(DensityUtil.dip2px(10.0F), 0).setSortable(false),
            followDateColumn);
        sortBar.setOnTabItemClickListener(this);

        recyclerView = (RecyclerView) findView(R.id.rv_all_topic);
        DividerDecoration dd = new DividerDecoration(1);
        dd.setColorRes(R.color.invest_list_divider);
        dd.setShowFirstDivider(false);
        dd.setShowLastDivider(false);
        dd.setPadding(DensityUtil.dip2px(10.0F), 0);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dd);

        topicAdapter = new TopicAdapter();
        // Adapter and topics start on the same repository list object, so rows and quote lookups
        // agree before any sort is chosen.
        topicAdapter.setDataList(topicRepository.getTopics());
        topics = topicRepository.getTopics();
        recyclerView.setAdapter(topicAdapter);

        scrollSync = new TableScrollHelper(new TableScrollHelper.ScrollListener() {
            @Override
            public void onScroll(int scrollX) {
                // Applies the rows' horizontal offset to the header container, so each header
                // column stays above its data column.
                sortBar.getHeaderContainer().scrollTo(scrollX, 0);
            }
        });
        scrollSync.attachToRecyclerView(recyclerView);

        topicAdapter.setClickListener(new TopicAdapter.TopicClickListener() {
            @Override
            public void onTopicClick(boolean isMainForce, String topicCode, String topicTitle, String cateType) {
                StockNavigator.openTopicList(getContext(), isMainForce, topicCode, topicTitle, cateType);
            }

            @Override
            public void onStockClick(String stockCode, String stockName) {
                StockNavigator.openStock(getContext(), stockCode, stockName);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Polling is stopped as soon as a drag begins and restarted only once the list is
                // idle, so each request covers the rows that settled on screen.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    stopQuotePolling();
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    startQuotePolling();
                }
            }
        });
    }

    @Override
    public void onTabItemClick(SortableTitleBar.SortItem item, int status) {
        // Jumping to the top before re-sorting means the visible range read by the later
        // startQuotePolling begins at row 0 of the new order.
        recyclerView.scrollToPosition(0);
        stopQuotePolling();
        sortTopics(item, status);
        topicAdapter.notifyDataSetChanged();
        // The restart is posted rather than called directly, so it runs after this click handler
        // returns and the list has a chance to lay out the new order before the visible positions
        // are read.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                startQuotePolling();
            }
        });
    }

    /**
     * Picks the row order by comparing the clicked item's title with each column's title.
     * nameColumn restores repository order and ignores status. The other two sort a fresh copy, so
     * the repository's own list is never reordered. An unmatched title leaves topics and the
     * adapter unchanged.
     */
    private void sortTopics(SortableTitleBar.SortItem item, int status) {
        if (nameColumn.getTitle().equals(item.getTitle())) {
            topics = topicRepository.getTopics();
            topicAdapter.setDataList(topicRepository.getTopics());
        }
        else if (riseColumn.getTitle().equals(item.getTitle())) {
            List<MyFocusedThemes> list = new ArrayList<>(topicRepository.getTopics());
            topics = list;
            // The comparators receive status directly, so the sort direction comes from the header
            // state rather than from this class.
            Collections.sort(list, new MyFocusedThemes.ZFComparator(status));
            topicAdapter.setDataList(list);
        }
        else if (followDateColumn.getTitle().equals(item.getTitle())) {
            List<MyFocusedThemes> list = new ArrayList<>(topicRepository.getTopics());
            topics = list;
            Collections.sort(list, new MyFocusedThemes.GZRQComparator(status));
            topicAdapter.setDataList(list);
        }
    }

    @Override
    public void onResume() {
        // The fragment's root view may not exist at construction, so the scroll helper's parent is
        // set here on the first resume that finds it unset.
        if (scrollSync.getParentView() == null) {
            scrollSync.setParentView((ViewGroup) getFragment().getView());
        }
        // Signed-out users get the empty state and no load request.
        if (!AccountManager.isLogin()) {
            concernFragment.showEmpty();
        } else {
            // The loading state is shown only when nothing is cached, so a refresh over existing
            // rows keeps them on screen.
            if (topicRepository.isEmpty()) {
                concernFragment.showLoading();
            }
            requestData();
        }
    }

    public void requestData() {
        topicRepository.load();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears every pending runnable on the handler, including the delayed polling start from
        // onSuccess, so no polling restarts after the page is paused.
        mainHandler.removeCallbacksAndMessages(null);
        stopQuotePolling();
    }

    @Override
    public void onNoData(String s) {
        concernFragment.showEmpty();
        stopQuotePolling();
    }

    @Override
    public void onSuccess(boolean refresh, boolean hasMore, boolean dataChanged) {
        // The repository may hold new data, so the header's current column and state are
        // re-applied to rebuild topics and the adapter list. With no current item, the adapter
        // keeps the list it already has.
        SortableTitleBar.SortItem item = sortBar.getCurrentItem();
        if (item != null) {
            sortTopics(item, sortBar.getCurrentState());
        }
        topicAdapter.notifyDataSetChanged();
        if (topicRepository.isEmpty()) {
            concernFragment.showEmpty();
        } else {
            int itemCount = topicAdapter.getItemCount();

            // 强制设置RecyclerView高度

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            // Below six rows the list wraps its content and leaves nested scrolling off. From six
            // rows on, the height is capped at six 50dp rows plus 5px and nested scrolling is
            // switched on. For example, at density 3, dip2px(50) is 150, giving a cap of 6 * 150 +
            // 5 = 905 px.
            if (itemCount < 6) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                recyclerView.setNestedScrollingEnabled(false);
            } else {
                lp.height = 6 * DensityUtil.dip2px( 50.0F) + 5;
                recyclerView.setNestedScrollingEnabled(true);
            }
            recyclerView.setLayoutParams(lp);

            concernFragment.showContent();
            StringBuilder sb = new StringBuilder();
            // The codes are taken from the repository list in its own order, not the sorted topics
            // list, and joined with commas and no trailing comma. For example, three themes with
            // codes A, B and C give "A,B,C".
            List<MyFocusedThemes> topics = topicRepository.getTopics();
            int len = topics.size();
            for (int i = 0; i < len; i++) {
                MyFocusedThemes themes = topics.get(i);
                sb.append(themes.getCategoryCode());
                if (i != len - 1) {
                    sb.append(",");
                }
            }
            concernFragment.setCategoryCodes(sb.toString());
            // Polling starts 200 ms later, after the new rows and height have been applied.
            // onPause removes this runnable if it has not run yet.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startQuotePolling();
                }
            }, 200);
        }
    }

    @Override
    public void onError(int resultCode, String msg, boolean isEmpty) {
        // When rows are already shown, an error leaves them in place; the error state appears only
        // when nothing has been loaded.
        if (topicRepository.isEmpty()) {
            concernFragment.showError(NetworkErrors.getErrorMessage(resultCode, msg));
        }
        stopQuotePolling();
    }

    private void startQuotePolling() {
        // findFirst/LastVisibleItemPosition return -1 when no row is laid out, for example with an
        // empty adapter. In that case no request is made.
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        if (firstVisibleItem == -1 || lastVisibleItem == -1) {
            return ;
        }
        // The visible range is read against topics, so it must be the same list the adapter is
        // displaying.
        List<MyFocusedThemes> topics = this.topics;
        List<String> stockCodes = new ArrayList<>();
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            MyFocusedThemes themes = topics.get(i);
            // Rows that fail isSendHQStockDataValid are skipped. Each kept row contributes its
            // market prefix joined to its security code.
            if (themes != null && themes.isSendHQStockDataValid()) {
                stockCodes.add(themes.getMarket() + themes.getSecuCode());
            }
        }
        int len = stockCodes.size();
        if (len > 0) {
            String[] codes = stockCodes.toArray(new String[len]);
            // The previous job is cancelled before refreshJob is replaced, so at most one quote
            // job from this page stays live.
            stopQuotePolling();
            refreshJob = QuoteRequester.request(getFragment(), tag, codes, new QuoteRequester.QuoteCallback() {
                @Override
                public void onQuotesReceived(Map<String, HQData> map) {
                    updateQuotes(map);
                }
            });
            refreshJob.start();
        }
    }

    private void stopQuotePolling() {
        if (refreshJob != null) {
            refreshJob.cancel();
        }
    }

    /**
     * The quote callback is marshalled onto the UI thread before any view or adapter is touched.
     * The visible range is re-read at delivery time because the list may have scrolled since the
     * request.
     */
    private void updateQuotes(final Map<String, HQData> quotes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (firstVisibleItem == -1 || lastVisibleItem == -1) {
                    return ;
                }
                Map<String, HQData> oldQuotes = topicAdapter.getQuotes();
                List<MyFocusedThemes> topics = ConcernTopicPage.this.topics;
                for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                    MyFocusedThemes themes = topics.get(i);
                    // Quotes are looked up by getCodeWithMarket. A visible row with no entry in
                    // the map gets no item update.
                    HQData quote = quotes.get(themes.getCodeWithMarket());
                    if (quote != null) {
                        // When a quote is found and the adapter holds no map or a different one,
                        // the row is refreshed with the quote as a partial-bind payload. When the
                        // stored map equals the new one, the whole update stops here.
                        if (oldQuotes == null || !oldQuotes.equals(quotes)) {
                            topicAdapter.notifyItemChanged(i, quote);
                        } else {
                            return ;
                        }
                    }
                    // Stores the delivered map in the adapter, which later deliveries compare
                    // against in the equality check above.
                    topicAdapter.setQuotes(quotes);
                }
            }
        });
    }
}
