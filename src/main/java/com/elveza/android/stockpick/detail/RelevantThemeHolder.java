/*
 * Shows related themes in a horizontal list under a "相关主题" subtitle, fed by a
 * RelevantThemeRepository registered with the page presenter and requested on resume or reload. A
 * successful load refreshes the list and starts one QuoteRequester job for the items' quote codes.
 * That job's results are posted to the UI thread and sent to the adapter, and the job stops on
 * pause, no data and error. With no data the whole component is hidden; a later success or error
 * shows it again.
 */
package com.elveza.android.stockpick.detail;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.display.model.PageContext;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.component.ViewComponent;
import com.elveza.android.network.connect.NetworkErrors;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.adapter.RelevantThemeAdapter;
import com.elveza.android.stockpick.model.RelevantThemeRepository;
import com.elveza.android.stockpick.table.QuoteRequester;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stockpick.ui.InvestLoadingView;
import com.elveza.android.stockpick.ui.SubtitleBar;
import com.elveza.android.ui.DividerDecoration;
import com.elveza.android.util.DensityUtil;
import com.elveza.service.bean.HQData;
import com.elveza.service.bean.RelevantTheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 相关主题组件。
 */

public class RelevantThemeHolder extends ViewComponent implements DataCallback {

    private final String TAG = RelevantThemeHolder.class.getSimpleName();

    private InvestLoadingView loadingView;
    private RecyclerView themeList;
    private RelevantThemeAdapter themeAdapter;

    private RelevantThemeRepository themeRepository;

    private Job quoteJob;

    /**
     * As in the hot-spot list, the adapter shares the repository's list object and the transparent
     * 10dp divider is drawn at both ends; item clicks open the theme through StockNavigator.
     */
    public RelevantThemeHolder(Activity activity, @NonNull View itemView,PageContext presenter) {
        super(activity, itemView, presenter);

        loadingView = (InvestLoadingView) findView(R.id.v_loading);
        themeList = (RecyclerView) findView(R.id.rv_relevant_theme);
        SubtitleBar subtitleBar = (SubtitleBar) findView(R.id.sb_relevant_theme);
        subtitleBar.setTitle("相关主题");

        themeList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        DividerDecoration divider = new DividerDecoration(LinearLayoutManager.HORIZONTAL);
        divider.setColorRes(R.color.transparent);
        divider.setDividerSize(DensityUtil.dpToPx(10.0F));
        divider.setShowFirstDivider(true);
        divider.setShowLastDivider(true);
        themeList.addItemDecoration(divider);

        themeAdapter = new RelevantThemeAdapter();
        themeRepository = new RelevantThemeRepository(this);
        presenter.registerModel(themeRepository);
        themeAdapter.setDataList(themeRepository.getDataList());
        themeList.setAdapter(themeAdapter);

        loadingView.setOnReloadListener(new InvestLoadingView.ReloadListener() {
            @Override
            public void onReload() {
                loadingView.showLoading();
                themeRepository.request();
            }
        });

        themeAdapter.setOnItemClickListener(new RelevantThemeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String categoryCode, String categoryName, String categoryUrl) {
                StockNavigator.openTheme(getContext(), categoryCode, categoryName, categoryUrl);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        if (themeList.getVisibility() == View.GONE) {
            loadingView.showLoading();
        }
        themeRepository.request();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelQuotes();
    }

    /**
     * Unlike the hot-spot component, an empty result hides the whole component rather than showing
     * a message.
     */
    @Override
    public void onNoData(String requestKey) {
        getView().setVisibility(View.GONE);
        cancelQuotes();
    }

    @Override
    public void onSuccess(boolean requestSuccess, boolean fromCache, boolean hasData) {
        getView().setVisibility(View.VISIBLE);
        themeAdapter.notifyDataSetChanged();
        themeList.setVisibility(View.VISIBLE);
        loadingView.hideLoading();
        requestQuotes();
    }

    /**
     * The component is made visible first, since onNoData may have hidden it; the error text
     * replaces the list only when there are no items to keep showing.
     */
    @Override
    public void onError(int errorCode, String msg, boolean fromCache) {
        getView().setVisibility(View.VISIBLE);
        if (themeAdapter.isEmpty()) {
            themeList.setVisibility(View.GONE);
            loadingView.showError(NetworkErrors.getErrorMessage(errorCode, msg));
        }
        cancelQuotes();
    }

    /**
     * Each code is the market followed directly by the security code, taken only from non-null
     * items passing isSendHQStockDataValid. The running job is cancelled before a new one is
     * stored, so only the newest is kept.
     */
    private void requestQuotes() {
        List<RelevantTheme> themes = new ArrayList<>(themeRepository.getDataList());
        int size = themes.size();
        List<String> codeWithMarket = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            RelevantTheme theme = themes.get(i);
            if (theme != null && theme.isSendHQStockDataValid()) {
                codeWithMarket.add(theme.getMarket() + theme.getSecuCode());
            }
        }

        int count = codeWithMarket.size();
        if (count > 0) {
            String[] quotes = codeWithMarket.toArray(new String[count]);
            cancelQuotes();
            quoteJob = QuoteRequester.start(getActivity(), TAG, quotes, new QuoteRequester.QuoteCallback() {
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
     * The previous map is read once, before the loop. If an item has a quote and that map equals
     * the new one, the method returns before storing anything. Otherwise the new map is stored
     * after each item, so with an empty theme list the adapter keeps its old map.
     */
    private void updateQuotes(final Map<String, HQData> hqData) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<RelevantTheme> themes = themeRepository.getDataList();
                Map<String, HQData> lastMap = themeAdapter.getQuoteMap();

                int size = themes.size();
                for (int i = 0; i < size; i++) {
                    RelevantTheme theme = themes.get(i);
                    HQData data = hqData.get(theme.getCodeWithMarket());
                    if (data != null) {
                        if (lastMap != null && lastMap.equals(hqData)) {
                            return;
                        }
                        themeAdapter.notifyItemChanged(i, data);
                    }
                    themeAdapter.setQuoteMap(hqData);
                }

            }
        });

    }

    /**
     * Stores the date in the repository when one exists; no request is made here, so the date is
     * used by the next request from onResume or a reload.
     */
    public void searchTheme(String date) {
        if (themeRepository != null) {
            themeRepository.setDate(date);
        }
    }

}
