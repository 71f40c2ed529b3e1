/*
 * Shows a horizontal list of hot themes, fed by a HotSpotRepository registered with the page
 * presenter and requested on resume or reload. After each successful load it collects quote codes
 * from the items and runs one QuoteRequester job. The job's results are posted to the UI thread
 * and pushed into the adapter as per-item payloads, and the job is cancelled on pause, no data and
 * error. Each focus toggle from the adapter creates a FocusRequest whose callback updates the item
 * and the hosting fragment, then unregisters the request.
 */
package com.elveza.android.stockpick.detail;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.display.model.PageContext;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.display.component.ViewComponent;
import com.elveza.android.network.connect.NetworkErrors;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.adapter.HotSpotAdapter;
import com.elveza.android.stockpick.model.FocusRequest;
import com.elveza.android.stockpick.model.HotSpotRepository;
import com.elveza.android.stockpick.fragment.HotSpotFragment;
import com.elveza.android.stockpick.table.QuoteRequester;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stockpick.ui.InvestLoadingView;
import com.elveza.android.stockpick.ui.ThemeErrorNotifier;
import com.elveza.android.ui.DividerDecoration;
import com.elveza.android.util.DensityUtil;
import com.elveza.service.bean.HQData;
import com.elveza.service.bean.RecentHot;
import com.elveza.service.bean.SetFocusedThemes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 最新热点组件
 */

public class RecentHotHolder extends ViewComponent implements DataCallback {

    private final String TAG = RecentHotHolder.class.getSimpleName();

    private InvestLoadingView loadingView;
    private RecyclerView recyclerView;
    private HotSpotAdapter hotSpotAdapter;

    private HotSpotRepository repository;

    private Job quoteJob;
    private HotSpotFragment fragment;

    /**
     * The adapter is given the repository's own list object, so after a load notifyDataSetChanged
     * is enough to show new items. The transparent 10dp divider is also drawn before the first and
     * after the last item.
     */
    public RecentHotHolder(HotSpotFragment fragment, @NonNull View itemView,@NonNull PageContext presenter) {
        super(fragment, itemView, presenter);
        this.fragment = fragment;

        loadingView = (InvestLoadingView) findView(R.id.v_loading);
        recyclerView = (RecyclerView) findView(R.id.rv_recent_hot_spot);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        DividerDecoration divider = new DividerDecoration(LinearLayoutManager.HORIZONTAL);
        divider.setColorRes(R.color.transparent);
        divider.setDividerSize(DensityUtil.dpToPx(10.0F));
        divider.setShowFirstDivider(true);
        divider.setShowLastDivider(true);
        recyclerView.addItemDecoration(divider);

        hotSpotAdapter = new HotSpotAdapter();
        repository = new HotSpotRepository(false, this);
        presenter.registerModel(repository);
        hotSpotAdapter.setDataList(repository.getDataList());
        recyclerView.setAdapter(hotSpotAdapter);

        loadingView.setOnReloadListener(new InvestLoadingView.ReloadListener() {
            @Override
            public void onReload() {
                loadingView.showLoading();
                repository.request();
            }
        });

        hotSpotAdapter.setOnItemClickListener(new HotSpotClickListener());

    }

    /**
     * The loading view is shown only while the list is hidden, so a refresh does not cover items
     * already shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (recyclerView.getVisibility() == View.GONE) {
            loadingView.showLoading();
        }
        repository.request();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelQuotes();
    }

    /**
     * An empty result hides the list, shows a fixed message in the loading view and stops quote
     * updates.
     */
    @Override
    public void onNoData(String requestKey) {
        recyclerView.setVisibility(View.GONE);
        loadingView.showError("暂无相关数据");
        cancelQuotes();
    }

    @Override
    public void onSuccess(boolean requestSuccess, boolean fromCache, boolean hasData) {
        hotSpotAdapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.hideLoading();
        requestQuotes();
    }

    @Override
    public void onError(int errorCode, String msg, boolean fromCache) {
        // The error text replaces the list only when the adapter has no items; otherwise existing
        // items stay visible and only quote updates stop.
        if (hotSpotAdapter.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            loadingView.showError(NetworkErrors.getErrorMessage(errorCode, msg));
        }
        cancelQuotes();
    }


    private class HotSpotClickListener implements HotSpotAdapter.ItemClickListener {

        @Override
        public void onItemClick(boolean isSwipe, String categoryCode, String categoryName, String categoryUrl) {
            StockNavigator.openHotSpotTheme(getContext(), isSwipe, categoryCode, categoryName, categoryUrl);
        }

        @Override
        public void onFocusClick(boolean focus, String categoryCode) {
            // Each click builds a fresh callback and request pair; the callback keeps the request
            // to read back the requested code and state, and to unregister it when done.
            FocusResponseCallback call = new FocusResponseCallback();
            FocusRequest request = new FocusRequest(call);
            call.setFocusRequest(request);
            getPresenter().registerModel(request);
            request.setParams(categoryCode, focus);
            request.request();
        }
    }

    private class FocusResponseCallback implements ResponseCallback {
        private FocusRequest focusRequest;

        @Override
        public void onSuccess(Object data) {
            handleResult((List<SetFocusedThemes>) data);
        }

        public void setFocusRequest(FocusRequest request) {
            this.focusRequest = request;
        }

        /**
         * A result of 0 applies the server's code and follow state to the list and to the
         * fragment. Any other result shows an error and sets the item to the opposite of the
         * requested state, as does an empty list. Example: asking to follow and getting a non-zero
         * result marks the item as not followed.
         */
        public void handleResult(List<SetFocusedThemes> data) {
            if (!data.isEmpty()) {
                SetFocusedThemes rs = data.get(0);
                int result = rs.getResult();
                if (result == 0) {
                    String categoryCode = rs.getCategoryCode();
                    boolean focus = rs.isFollow();
                    updateFocused(categoryCode, focus);
                    fragment.updateThemeFocus(categoryCode,focus,true,false,true);
                } else {
                    boolean focuse = focusRequest.isFocus();
                    ThemeErrorNotifier.showFocusError(getContext(), result, focuse);
                    updateFocused(rs.getCategoryCode(), !focuse);
                }
            } else {
                updateFocused(focusRequest.getCategoryCode(), !focusRequest.isFocus());
            }

            // Every path ends by unregistering the request from the presenter, so each click's
            // request is released after one answer.
            finish();
        }

        /**
         * A transport error toasts the message and, like a refused change, sets the item to the
         * opposite of the requested state.
         */
        @Override
        public void onError(int status, String msg) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            updateFocused(focusRequest.getCategoryCode(), !focusRequest.isFocus());
            finish();
        }

        private void finish() {
            getPresenter().unregister(focusRequest);
        }
    }

    /**
     * Each code is the market followed directly by the security code, taken only from non-null
     * items whose isSendHQStockDataValid holds. When none qualify, no job is started and any
     * running one is left as is.
     */
    private void requestQuotes() {
        List<RecentHot> hotSpots = new ArrayList<>(repository.getDataList());
        int size = hotSpots.size();
        List<String> codeWithMarket = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            RecentHot hot = hotSpots.get(i);
            if (hot != null && hot.isSendHQStockDataValid()) {
                codeWithMarket.add(hot.getMarket() + hot.getSecuCode());
            }
        }

        int count = codeWithMarket.size();
        if (count > 0) {
            String[] quotes = codeWithMarket.toArray(new String[count]);
            // The previous job is cancelled before the new one replaces it in quoteJob, so only
            // the newest job is kept.
            cancelQuotes();
            quoteJob = QuoteRequester.start(getFragment(), TAG, quotes, new QuoteRequester.QuoteCallback() {
                @Override
                public void onQuotes(Map<String, HQData> hqData) {
                    updateQuotes(hqData);
                }
            });
            quoteJob.start();
        }
    }

    private void cancelQuotes() {
        if (quoteJob != null) {
            quoteJob.cancel();
        }
    }

    /**
     * Adapter changes are posted to the UI thread. The adapter's previous map is read, then the
     * new one is stored. If an item has a quote and the previous map equals the new one, the
     * method returns without notifying; otherwise each quoted item is refreshed by position with
     * its quote as payload.
     */
    private void updateQuotes(final Map<String, HQData> hqData) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<RecentHot> hotSpots = repository.getDataList();
                Map<String, HQData> lastMap = hotSpotAdapter.getQuoteMap();
                hotSpotAdapter.setQuoteMap(hqData);
                int size = hotSpots.size();
                for (int i = 0; i < size; i++) {
                    RecentHot hot = hotSpots.get(i);
                    HQData data = hqData.get(hot.getCodeWithMarket());
                    if (data != null) {
                        if (lastMap != null && lastMap.equals(hqData)) {
                            return;
                        }
                        hotSpotAdapter.notifyItemChanged(i, data);
                    }
                }

            }
        });

    }

    /**
     * Finds the first item with the given category code, sets its focus and notifies that position
     * with the follow flag as payload; when no item matches, nothing changes.
     */
    public void updateFocused(String categoryCode, boolean focus) {
        List<RecentHot> list = repository.getDataList();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            RecentHot hot = list.get(i);
            if (hot.getCategoryCode().equals(categoryCode)) {
                hot.setFocused(focus);
                hotSpotAdapter.notifyItemChanged(i, hot.isFollow());
                break;
            }
        }
    }

}
