/*
 * Drives the "today opportunity" theme list. The constructor wires a RecyclerView, a
 * ThemeListAdapter fed from the TodayOpportunityLoader item list, and a loading view whose reload
 * button re-requests the loader. Every resume re-requests the loader. A successful load shows the
 * list and starts one quote job for the items' stock codes, and its results are posted back on the
 * UI thread into the adapter. Focus (follow) clicks send a FocusRequest that is registered with
 * the presenter until answered; the reply either confirms the item's flag and tells the fragment,
 * or puts the flag back. loadJob holds the single pending quote job, which hideLoading cancels.
 */
package com.elveza.android.stockpick.detail;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.network.connect.NetworkErrors;
import com.elveza.android.display.model.PageContext;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.display.component.ViewComponent;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.adapter.ThemeListAdapter;
import com.elveza.android.stockpick.model.FocusRequest;
import com.elveza.android.stockpick.model.TodayOpportunityLoader;
import com.elveza.android.stockpick.fragment.HotSpotFragment;
import com.elveza.android.stockpick.table.QuoteRequester;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stockpick.ui.InvestLoadingView;
import com.elveza.android.stockpick.ui.ThemeErrorNotifier;
import com.elveza.android.ui.DividerDecoration;
import com.elveza.android.util.DensityUtil;
import com.elveza.service.bean.HQData;
import com.elveza.service.bean.SetFocusedThemes;
import com.elveza.service.bean.TodayOpportunity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HotSpotPresenter extends ViewComponent implements DataCallback {
    /**
     * Passed as the tag of every quote request started in requestQuotes.
     */
    private final String TAG = HotSpotPresenter.class.getSimpleName();
    private InvestLoadingView loadingView;

    private RecyclerView recyclerView;
    private ThemeListAdapter adapter;
    private TodayOpportunityLoader dataSource;

    /**
     * Typed reference to the owning fragment, kept so confirmed focus changes can be forwarded
     * through updateThemeFocus.
     */
    private HotSpotFragment fragment2;

    /**
     * The one pending quote job. It is replaced on each requestQuotes call and cancelled by
     * hideLoading on pause, no-data, error and before a new quote request.
     */
    private Job loadJob;

    public HotSpotPresenter(HotSpotFragment fragment, @NonNull View rootView, @NonNull PageContext pageContext) {
        super(fragment, rootView, pageContext);
        fragment2 = fragment;
        loadingView = (InvestLoadingView) findView(R.id.v_loading);
        recyclerView = (RecyclerView) findView(R.id.rv_today_chance);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerDecoration decoration = new DividerDecoration
                (LinearLayoutManager.VERTICAL);
        decoration.setColorRes(R.color.invest_list_divider);
        decoration.setShowFirstDivider(false);
        decoration.setShowLastDivider(false);
        decoration.setPadding(DensityUtil.dpToPx(40.0F), 0);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new ThemeListAdapter();

        // The loader reports back through this class's DataCallback methods (onSuccess, onNoData,
        // onError).
        dataSource = new TodayOpportunityLoader(false, this);
        pageContext.register(dataSource);
        // The adapter is handed the loader's item list once, here. Later loads reach the screen
        // only through notifyDataSetChanged in onSuccess.
        adapter.setDataList(dataSource.getItems());
        adapter.setListener(new HotSpotItemListener());

        recyclerView.setAdapter(adapter);
        loadingView.setOnReloadListener(new InvestLoadingView.ReloadListener() {
            @Override
            public void onReload() {
                // Reload shows the spinner first, then the request's outcome arrives in onSuccess,
                // onNoData or onError.
                loadingView.showLoading();
                dataSource.request();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner is shown only when the list is hidden (first load, or after an empty or
        // error state). A visible list is refreshed without hiding it.
        if (recyclerView.getVisibility() == View.GONE) {
            loadingView.showLoading();
        }
        dataSource.request();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any running quote job while the page is paused.
        hideLoading();
    }

    @Override
    public void onNoData(String errorMsg) {
        // 没有数据时显示空状态
        recyclerView.setVisibility(View.GONE);
        // The list is hidden and a fixed empty message is shown; errorMsg is not used.
        loadingView.showMessage("暂无相关数据");
        hideLoading();
    }

    @Override
    public void onSuccess(boolean data, boolean emptyCache, boolean isFromRemote) {
        // Quotes are requested after every successful load, so the quote codes always come from
        // the latest item list.
        adapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.hide();
        requestQuotes();
    }

    @Override
    public void onError(int errorCode, String errorMsg, boolean isNoData) {
        // 没有获取到数据时显示错误信息页面
        if (adapter.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            loadingView.showMessage(NetworkErrors.getErrorMessage(errorCode, errorMsg));
        }
        hideLoading();
    }

    /**
     * Despite its name, this only cancels loadJob and leaves loadingView as it is.
     */
    private void hideLoading() {
        if (loadJob != null) {
            loadJob.cancel();
        }
    }

    /**
     * Routes adapter clicks: stock and detail clicks open pages through StockNavigator, and focus
     * clicks send a FocusRequest.
     */
    class HotSpotItemListener implements ThemeListAdapter.ThemeListAdapterListener {
        @Override
        public void onStockClick(boolean isStockList, String quoteCode, String quoteName, String market) {
            StockNavigator.openStock(getContext(), isStockList, quoteCode, quoteName, market);
        }

        @Override
        public void onFocusClick(boolean addFollow, String categoryCode) {
            // The callback keeps the request so it can read the requested category and state when
            // rolling back. The request stays registered with the presenter until finishRequest
            // runs on any outcome, and setTarget is applied before request().
            HotSpotFocusCallback callback = new HotSpotFocusCallback();
            FocusRequest focusRequest = new FocusRequest(callback);
            callback.setRequest(focusRequest);
            getPresenter().register(focusRequest);
            focusRequest.setTarget(categoryCode, addFollow);
            focusRequest.request();
        }

        @Override
        public void onDetailClick(String categoryCode, String categoryName) {
            StockNavigator.openThemeDetail(getContext(), categoryCode, categoryName);
        }
    }

    /**
     * Handles the reply to one focus request; a result code of 0 is treated as accepted.
     */
    private class HotSpotFocusCallback implements ResponseCallback {

        private FocusRequest currentRequest;

        @Override
        public void onSuccess(Object data) {
            handleResult((List<SetFocusedThemes>) data);
        }

        public void setRequest(FocusRequest request) {
            currentRequest = request;
        }

        /**
         * Only the first entry is examined. Example for category A: [{result 0, code A, follow
         * true}] sets item A focused and notifies the fragment. A nonzero result shows an error
         * and sets A to the opposite of currentRequest.isFocused(). An empty list does that
         * rollback without a message.
         */
        public void handleResult(List<SetFocusedThemes> result) {
            if (!result.isEmpty()) {
                SetFocusedThemes changed = result.get(0);
                int error = changed.getResult();
                if (error == 0) {
                    String categoryCode = changed.getCategoryCode();
                    boolean addFollow = changed.isFollow();
                    updateFocused(categoryCode, addFollow);
                    // Confirmed changes are also forwarded to the fragment with the fixed flags
                    // false, true, true.
                    fragment2.updateThemeFocus(categoryCode, addFollow, false, true, true);
                } else {
                    boolean addFollow = currentRequest.isFocused();
                    ThemeErrorNotifier.showError(getContext(), error, addFollow);
                    // 后台处理失败，撤销之前的状态
                    updateFocused(changed.getCategoryCode(), !addFollow);
                }
            } else {
                // 返回结果为空时，按本次请求撤销之前的状态
                boolean addFollow = currentRequest.isFocused();
                updateFocused(currentRequest.getCategoryCode(), !addFollow);
            }
            finishRequest();
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            // Request failure: the message is shown as a toast, the item's flag is rolled back,
            // and the request is unregistered.
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            boolean addFollow = currentRequest.isFocused();
            updateFocused(currentRequest.getCategoryCode(), !addFollow);
            finishRequest();
        }

        private void finishRequest() {
            getPresenter().unregister(currentRequest);
        }
    }

    /**
     * Codes are collected from a copy of the loader's items. Null items and items failing
     * isSendHQStockDataValid are skipped, and each code is market followed by security code
     * (market M with code C gives "MC"). With no codes, no job starts and loadJob keeps its
     * previous value.
     */
    private void requestQuotes() {

        List<TodayOpportunity> dataList = new ArrayList<>(dataSource.getItems());

        int size = dataList.size();
        List<String> codes = new ArrayList<>();
        TodayOpportunity data;
        for (int i = 0; i < size; i++) {
            data = dataList.get(i);

            if (data != null && data.isSendHQStockDataValid()) {
                codes.add(data.getMarket() + data.getSecuCode());
            }
        }

        int N = codes.size();
        if (N > 0) {
            // Any earlier job is cancelled before the reference is replaced, so at most one quote
            // job runs.
            hideLoading();
            loadJob = QuoteRequester.request(getFragment(), TAG, codes.toArray(new String[N]),
                    new QuoteRequester.QuoteCallback() {
                        @Override
                        public void onQuotesLoaded(final Map<String, HQData> quotes) {
                            applyQuotes(quotes);
                        }
                    });
            loadJob.start();
        }
    }

    /**
     * The callback's thread isn't known here, so all adapter work is posted with runOnUiThread.
     * The adapter's quote map is replaced first. Then each item whose getCodeWithMarket key has a
     * quote gets a row refresh with that quote as payload. Example: 3 items with quotes for items
     * 0 and 2 refresh rows 0 and 2. If the new map equals the previous one, the loop stops at the
     * first matched item and no row is refreshed.
     */
    private void applyQuotes(final Map<String, HQData> quotes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<TodayOpportunity> dataList = dataSource.getItems();
                Map<String, HQData> originQuotes = adapter.getQuotes();
                adapter.setQuotes(quotes);

                int size2 = dataList.size();
                TodayOpportunity data;
                int idx;
                HQData quoteData = null;

                for (int i = 0; i < size2; i++) {
                    data = dataList.get(i);

                    idx = i;
                    quoteData = quotes.get(data.getCodeWithMarket());
                    if (quoteData != null) {
                        // 行情未变化时不刷新
                        if (originQuotes != null && originQuotes.equals(quotes)) {
                            break;
                        }
                        adapter.notifyItemChanged(idx, quoteData);
                    }
                }
            }
        });
    }

    /**
     * Linear search by category code that updates only the first match, using its list index as
     * the adapter position. An unknown code changes nothing. Rollbacks reuse this with the
     * inverted flag.
     */
    public void updateFocused(String categoryCode, boolean focused) {
        List<TodayOpportunity> themes = dataSource.getItems();
        for (int i = 0, N = themes.size(); i < N; i++) {
            TodayOpportunity theme = themes.get(i);
            if (theme.getCategoryCode().equals(categoryCode)) {
                theme.setFocused(focused);
                adapter.notifyItemChanged(i, theme.isFocused());
                break;
            }
        }
    }
}
