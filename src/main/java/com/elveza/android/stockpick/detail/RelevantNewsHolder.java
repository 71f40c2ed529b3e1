/*
 * Shows a stock's related news in a short list, then overlays live quotes on the news items that
 * carry stock data. loadNews stores the code in a NewsDataModel registered with the page context
 * and starts a request. The model answers through the DataCallback methods, which switch between
 * the list and the loading view. onSuccess starts a quote job for the loaded items, and
 * updateQuotes hands the results to the adapter on the UI thread. The quote job is cancelled on
 * pause, on no data and on error.
 */
package com.elveza.android.stockpick.detail;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elveza.android.display.component.ViewComponent;
import com.elveza.android.display.page.PageContext;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.network.connect.NetworkErrors;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.adapter.NewsAdapter;
import com.elveza.android.stockpick.model.NewsDataModel;
import com.elveza.android.stockpick.table.QuoteRequester;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stockpick.ui.InvestLoadingView;
import com.elveza.android.stockpick.ui.SubtitleBar;
import com.elveza.android.ui.DividerDecoration;
import com.elveza.android.util.DensityUtil;
import com.elveza.service.bean.HQData;
import com.elveza.service.bean.InvestNewsItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 相关资讯_ViewHolder
 */
public class RelevantNewsHolder extends ViewComponent implements DataCallback {

    /**
     * Passed as the tag argument to every quote request made by this holder.
     */
    private final String TAG = RelevantNewsHolder.class.getSimpleName();

    private RecyclerView newsList; // 资讯列表

    private InvestLoadingView loadingView; // 加载view

    private NewsAdapter newsAdapter; // 资讯adapter

    private NewsDataModel newsData; // 数据model

    private Job quoteJob; // 行情接口的job类

    private String stockCode; // 股票代码

    /**
     * The value 0 or 1 picks the click-log event for the "more" action; any other value logs
     * nothing but still navigates.
     */
    private int pageType; // 页面区分标识，决定点击【更多】时的埋点

    public RelevantNewsHolder(Activity activity, @NonNull View view, PageContext pageContext, int pageType) {
        super(activity, view, pageContext);

        setup(pageContext);

        this.pageType = pageType;
    }

    public RelevantNewsHolder(Fragment fragment, @NonNull View view, PageContext pageContext, int pageType) {
        super(fragment, view, pageContext);

        setup(pageContext);

        this.pageType = pageType;
    }

    private void setup(PageContext pageContext) {
        SubtitleBar subtitleBar = findView(R.id.sb_relevant_news);
        subtitleBar.setTitleWithAction("相关资讯", "更多", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pageType is read when the tap happens, so the constructors can assign it after
                // setup() has already built this listener.
                if (pageType == 0) {
                    EMLogEvent.logClick(v, "zttz.xgzx.more");
                } else if (pageType == 1) {
                    EMLogEvent.logClick(v, "rmzt.xgzx.more");
                }

                // stockCode stays null until loadNews has been called, so the list page opens
                // without a code if the user taps first.
                StockNavigator.openNewsList(getContext(), "相关资讯", stockCode);
            }
        });

        loadingView = findView(R.id.v_loading);
        newsList = findView(R.id.rv_relevant_news);
        newsList.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerDecoration decoration = new DividerDecoration(1);
        decoration.setColorRes(R.color.invest_list_divider);
        decoration.setShowFirstDivider(false);
        decoration.setShowLastDivider(false);
        decoration.setPadding(DensityUtil.dpToPx(10.0F), 0);
        newsList.addItemDecoration(decoration);
        newsList.setNestedScrollingEnabled(false);
        newsList.setHasFixedSize(true);

        // The page size of 5 limits each request to five news items; registering the model with
        // the page context ties it to that page.
        newsData = new NewsDataModel(false, this);
        newsData.setPageSize(5);
        pageContext.addModel(newsData);

        newsAdapter = new NewsAdapter();
        // The adapter gets the model's list, and onSuccess refreshes the rows with
        // notifyDataSetChanged instead of passing new data in.
        newsAdapter.setDataList(newsData.getDataList());
        newsList.setAdapter(newsAdapter);

        loadingView.setOnReloadListener(new InvestLoadingView.ReloadListener() {
            @Override
            public void onReload() {
                // Reached from the retry action of the loading view after a no-data or error
                // message, so the spinner replaces that message.
                loadingView.showLoading();
                newsData.request();
            }
        });

        newsAdapter.setActionListener(new NewsAdapter.NewsActionListener() {
            @Override
            public void onNewsClick(String url) {
                StockNavigator.openNews(getContext(), url);
            }

            @Override
            public void onStockClick(String stockCode, String stockName) {
                StockNavigator.openStock(getContext(), stockCode, stockName);
            }

            @Override
            public void onDetailClick(boolean isMarketOpen, String stockName, String openCode, String secuCode) {
                StockNavigator.openDetail(getContext(), isMarketOpen, stockName, openCode, secuCode);
            }
        });
    }

    public void loadNews(String stockCode) {
        // The spinner appears only while the list is hidden, which covers the first load and loads
        // after no data or an error. On later loads, the old items stay visible while the new
        // request runs.
        if (newsList.getVisibility() == View.GONE) {
            loadingView.showLoading();
        }

        this.stockCode = stockCode;
        newsData.setStockCode(stockCode);
        newsData.request();
    }

    @Override
    public void onPause() {
        super.onPause();

        // No onResume is defined here, so quotes resume only after the next successful load calls
        // requestQuotes.
        cancelQuotes();
    }

    @Override
    public void onNoData(String tagInfo) {
        // The list is hidden and the message takes its place; cancelling quotes stops updates for
        // items that are no longer shown.
        newsList.setVisibility(View.GONE);
        loadingView.showMessage("暂无相关数据");

        cancelQuotes();
    }

    @Override
    public void onSuccess(boolean isEmpty, boolean fromCache, boolean dataSettled) {
        newsAdapter.notifyDataSetChanged();

        newsList.setVisibility(View.VISIBLE);
        loadingView.hide();

        // Quotes are requested after every success, whether or not the data came from cache, since
        // fromCache is ignored.
        requestQuotes();

        show();
    }

    @Override
    public void onError(int errorType, String tagInfo, boolean fromCache) {
        // An error keeps items that are already shown; the error message appears only when the
        // adapter has nothing to display.
        if (newsAdapter.isEmpty()) {
            newsList.setVisibility(View.GONE);
            loadingView.showMessage(NetworkErrors.getErrorMessage(errorType, tagInfo));
        }

        cancelQuotes();
    }

    /**
     * 获取行情
     */
    public void requestQuotes() {
        // The loop runs over a copy of the model's list, so changes to the model during the loop
        // do not affect it.
        List<InvestNewsItem> newsItemList = new ArrayList<>(newsData.getDataList());
        int size = newsItemList.size();
        List<String> quoteList = new ArrayList<>();
        InvestNewsItem newsItem;
        for (int i = 0; i < size; i++) {
            newsItem = newsItemList.get(i);
            if (newsItem != null && newsItem.isSendHQStockDataValid()) {
                // The key is market followed by security code. updateQuotes looks quotes up by
                // getCodeWithMarket, so both must yield the same string or no item gets its quote.
                quoteList.add(newsItem.getMarket()+ newsItem.getSecuCode());
            }
        }
        size = quoteList.size();
        // If no item has valid stock data, nothing is requested and quoteJob is left as it was.
        if (size > 0) {
            String[] codeArray = quoteList.toArray(new String[size]);
            // The previous job is cancelled before the field is overwritten, so the job stored
            // here is always the one that can be cancelled.
            cancelQuotes();
            // A holder built from a fragment binds its request to the fragment; a holder built
            // from an activity binds it to the activity.
            if (getFragment() != null) {
                quoteJob = QuoteRequester.requestInFragment(getFragment(), TAG, codeArray, new QuoteRequester.QuoteCallback() {
                    @Override
                    public void onQuotes(Map<String, HQData> data) {
                        updateQuotes(data);
                    }
                });
            } else {
                quoteJob = QuoteRequester.requestInActivity(getActivity(), TAG, codeArray, new QuoteRequester.QuoteCallback() {
                    @Override
                    public void onQuotes(Map<String, HQData> data) {
                        updateQuotes(data);
                    }
                });
            }
            quoteJob.start();
        }
    }

    /**
     * 取消获取行情
     */
    private void cancelQuotes() {
        if (quoteJob != null) {
            quoteJob.cancel();
        }
    }

    private void updateQuotes(final Map<String, HQData> quotes) {
        // The quote callback is not assumed to run on the UI thread, so all adapter work is posted
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<InvestNewsItem> newsList = newsData.getDataList();
                // This is the map stored before the loop begins, and every comparison below uses
                // it, even after setQuotes runs.
                Map<String, HQData> existQuotes = newsAdapter.getQuotes();

                int size = newsList.size();
                for (int i = 0; i < size; i++) {
                    InvestNewsItem newsItem = newsList.get(i);
                    HQData quote = quotes.get(newsItem.getCodeWithMarket());
                    if (quote != null) {
                        // 行情与已有数据一致时不再刷新
                        if (existQuotes != null && existQuotes.equals(quotes)) {
                            return;
                        }
                        // Passing the quote as the payload lets the adapter rebind only this row
                        // instead of the whole list.
                        newsAdapter.notifyItemChanged(i, quote);
                    }
                    // This runs on every loop pass, including items without a quote. With an empty
                    // news list it never runs, and the adapter keeps its old quotes.
                    newsAdapter.setQuotes(quotes);
                }
            }
        });
    }
}
