/*
 * Lists news for the category codes from the intent and keeps live quotes for the stocks on
 * visible rows. The base class supplies the list, layout manager, wrapped adapter, empty-state
 * view and UI handler, and uses the two create methods here for its model and adapter. Quotes are
 * requested only for visible rows with valid stock data. The running request is cancelled on drag,
 * pause, refresh, error and no-data, and is renewed when scrolling stops, the page resumes or data
 * arrives. Returned quotes redraw only the visible rows whose quote changed, and then become the
 * adapter's stored map.
 */
package com.elveza.android.stockpick.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.stockpick.adapter.NewsAdapter;
import com.elveza.android.stockpick.activity.base.StockPickListBaseActivity;
import com.elveza.android.stockpick.model.NewsDataModel;
import com.elveza.android.stockpick.table.QuoteRequester;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.service.bean.HQData;
import com.elveza.service.bean.InvestNewsItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 相关新闻列表
 */
public class RelevantNewsListActivity extends StockPickListBaseActivity {
    /**
     * Tag passed with every quote request.
     */
    private final String tag = RelevantNewsListActivity.class.getSimpleName();
    /**
     * The one quote request in flight; a new subscription cancels it before replacing it.
     */
    private Job quoteJob;

    @Override
    protected DataModel createDataModel() {
        return createNewsModel();
    }

    @Override
    protected ListAdapter2 createListAdapter() {
        return createNewsAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String argCategoryCodes = getIntent().getStringExtra("arg_category_codes");
        ((NewsDataModel) dataModel).setCategoryCodes(argCategoryCodes);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Dragging stops quotes for rows about to scroll away; when the list settles, the
                // new visible range is subscribed.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    unsubscribeQuotes();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    subscribeVisibleQuotes();
                }
            }
        });
        ((NewsAdapter) listAdapter).setNewsActionListener(new NewsAdapter.NewsActionListener() {
            @Override
            public void onNewsClick(String url) {
                StockNavigator.openNews(RelevantNewsListActivity.this, url);
            }

            @Override
            public void onStockClick(String codeWithMarket, String name) {
                StockNavigator.openStockPage(RelevantNewsListActivity.this, codeWithMarket, name);
            }

            @Override
            public void onDetailClick(boolean isMarketOpen, String stockName, String openCode, String secuCode) {
                StockNavigator.openDetail(RelevantNewsListActivity.this, isMarketOpen, stockName, openCode, secuCode);
            }
        });
    }

    @Override
    protected String getTitleText() {
        return getIntent().getStringExtra("arg_title");
    }

    protected NewsAdapter createNewsAdapter() {
        return new NewsAdapter();
    }

    protected NewsDataModel createNewsModel() {
        // Built with flag true and this activity as its callback, so the onSuccess, onError and
        // onNoData overrides below receive its results.
        return new NewsDataModel(true, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty model shows loading and requests data; otherwise the quote subscription that
        // onPause cancelled is restarted.
        if (((NewsDataModel) dataModel).isEmpty()) {
            emptyStateView.showLoading();
            ((NewsDataModel) dataModel).request();
        } else {
            subscribeVisibleQuotes();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unsubscribeQuotes();
    }

    @Override
    protected void refreshList() {
        super.refreshList();
        // Quotes for the old rows are cancelled before new data is fetched.
        unsubscribeQuotes();
        ((NewsDataModel) dataModel).request();
    }

    @Override
    protected void retryLoad() {
        super.retryLoad();
        emptyStateView.showLoading();
        ((NewsDataModel) dataModel).request();
    }

    @Override
    protected void loadMore() {
        super.loadMore();
        ((NewsDataModel) dataModel).requestMore();
    }

    @Override
    public void onNoData(String msg) {
        super.onNoData(msg);
        unsubscribeQuotes();
    }

    @Override
    public void onSuccess(boolean fromCache, boolean isAppend, boolean notifiable) {
        super.onSuccess(fromCache, isAppend, notifiable);
        // Posted to the UI handler, so subscribing runs after the current message rather than
        // inside this callback.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                subscribeVisibleQuotes();
            }
        });
    }

    @Override
    public void onError(int msgType, String msg, boolean isAppend) {
        super.onError(msgType, msg, isAppend);
        unsubscribeQuotes();
    }

    private void subscribeVisibleQuotes() {
        // -1 from either end means no row is visible, and nothing is requested.
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = getLastVisiblePosition();
        if (first == -1 || last == -1) return;
        List<InvestNewsItem> dataList = ((NewsDataModel) dataModel).getDataList();
        List<String> codes = new ArrayList<>();
        // Visible positions are used directly as indexes into the model's list.
        while (first <= last) {
            InvestNewsItem l = dataList.get(first);
            if (l != null && l.isSendHQStockDataValid()) {
                codes.add(l.getMarket() + l.getSecuCode());
            }
            first++;
        }
        int size = codes.size();
        // If no visible row has valid stock data, no request is made and any earlier job is left
        // running.
        if (size > 0) {
            String[] _codes = codes.toArray(new String[size]);
            unsubscribeQuotes();
            quoteJob = QuoteRequester.request(RelevantNewsListActivity.this, tag, _codes,
                    new QuoteRequester.QuoteCallback() {
                        @Override
                        public void onQuotes(Map<String, HQData> map) {
                            applyQuotes(map);
                        }
                    });
            // The job does nothing until it is started.
            quoteJob.start();
        }
    }

    private void unsubscribeQuotes() {
        if (quoteJob != null) {
            // cancel leaves quoteJob set, so a later call cancels the same job again.
            quoteJob.cancel();
        }
    }

    private void applyQuotes(final Map<String, HQData> map) {
        // Row updates are posted to the UI thread, where adapter notifications must run.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = getLastVisiblePosition();
                if (first == -1 || last == -1) return;
                Map<String, HQData> oldMap = ((NewsAdapter) listAdapter).getQuoteMap();
                List<InvestNewsItem> dataList = ((NewsDataModel) dataModel).getDataList();
                while (first <= last) {
                    InvestNewsItem l = dataList.get(first);
                    HQData hd = map.get(l.getCodeWithMarket());
                    if (hd != null) {
                        // A row is redrawn only when no earlier map exists or its quote differs
                        // from the stored one; hd goes as the payload, so an unchanged quote
                        // causes no redraw.
                        if (oldMap == null || !hd.equals(oldMap.get(l.getCodeWithMarket()))) {
                            wrappedAdapter.notifyItemChanged(first, hd);
                        }
                    }
                    first++;
                }
                ((NewsAdapter) listAdapter).setQuoteMap(map);
            }
        });
    }

    private int getLastVisiblePosition() {
        // NO_POSITION in RecyclerView is -1, so an empty result passes through unchanged.
        int last = layoutManager.findLastVisibleItemPosition();
        if (last == -1) {
            last = RecyclerView.NO_POSITION;
        } else {
            int type = wrappedAdapter.getItemViewType(last);
            // A header or footer at the last position moves the result back by one row only.
            if (type == Integer.MIN_VALUE) {   //如果是header或footer，last--
                last--;
            }
        }
        return last;
    }
}
