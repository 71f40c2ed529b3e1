/*
 * Shows the first page of twenty hot themes and overlays live quotes on the items that carry stock
 * data. An AllThemeRequest model registered with the page context is requested on every resume.
 * Its DataCallback methods switch between the list and the loading view, and a successful load
 * starts a quote job tied to the hosting fragment. Results reach the adapter on the UI thread
 * through updateQuotes. The job is cancelled on pause, on no data and on error, and
 * ThemeClickListener routes taps on stocks and themes to the navigator.
 */
package com.elveza.android.stockpick.detail;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.View;

import com.elveza.android.display.component.ViewComponent;
import com.elveza.android.display.page.PageContext;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.network.connect.NetworkErrors;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.adapter.ThemeAdapter;
import com.elveza.android.stockpick.model.AllThemeRequest;
import com.elveza.android.stockpick.table.QuoteRequester;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stockpick.ui.InvestLoadingView;
import com.elveza.android.stockpick.ui.SortableTitleBar;
import com.elveza.android.stockpick.ui.SubtitleBar;
import com.elveza.android.ui.DividerDecoration;
import com.elveza.android.util.DensityUtil;
import com.elveza.service.bean.AllTheme;
import com.elveza.service.bean.HQData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 热门主题_ViewHolder
 */
public class ThemeListHolder extends ViewComponent implements DataCallback {

    /**
     * Passed as the tag argument to each quote request.
     */
    private final String TAG = ThemeListHolder.class.getSimpleName();

    private RecyclerView themeList; // 主题列表

    private ThemeAdapter themeAdapter; // 主题列表adapter

    private AllThemeRequest themeData; // 数据model

    private InvestLoadingView loadingView; // 加载view

    private Job quoteJob; // 行情接口的job类

    public ThemeListHolder(Fragment fragment, @NonNull View v, @NonNull PageContext pageContext) {
        super(fragment, v, pageContext);

        loadingView = findView(R.id.v_loading);
        SubtitleBar hotTitle = findView(R.id.sb_theme_list);
        hotTitle.setTitleWithAction("热门主题", "更多", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EMLogEvent.logClick(view, "zttz.ztlb.more");
                StockNavigator.openThemeList(getContext());
            }
        });

        SortableTitleBar sortableTitleBar = findView(R.id.tb_sortable);
        // The header does not scroll sideways, unlike the related-stock table, so the three
        // columns must fit the screen width.
        sortableTitleBar.setHorizontalScrollEnable(false);
        sortableTitleBar.addItems(new SortableTitleBar.SortItem("名称", false, 8, Gravity.LEFT).setPadding(DensityUtil.dpToPx(10.0F), 0).setSortable(false),
                new SortableTitleBar.SortItem("涨幅", false, 5, Gravity.RIGHT).setPadding(0, DensityUtil.dpToPx(10.0F)).setSortable(false),
                new SortableTitleBar.SortItem("领涨股", false, 5, Gravity.RIGHT).setPadding(0, DensityUtil.dpToPx(10.0F)).setSortable(false));

        themeList = findView(R.id.rv_all_topic);
        themeList.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerDecoration decoration = new DividerDecoration(1);
        decoration.setColorRes(R.color.invest_list_divider);
        decoration.setShowFirstDivider(false);
        decoration.setShowLastDivider(false);
        decoration.setPadding(DensityUtil.dpToPx(10.0F), 0);
        themeList.addItemDecoration(decoration);
        themeList.setNestedScrollingEnabled(false);
        themeList.setHasFixedSize(true);
        themeAdapter = new ThemeAdapter();
        themeData = new AllThemeRequest(false, this);
        // Only page 1 with 20 items is ever requested; more themes are reached through the "more"
        // action.
        themeData.setPage(1, 20);
        pageContext.addModel(themeData);
        themeAdapter.setDataList(themeData.getDataList());

        themeAdapter.setClickListener(new ThemeClickListener());

        themeList.setAdapter(themeAdapter);

        // The retry action of the loading view shows the spinner and repeats the same page
        // request.
        loadingView.setOnReloadListener(new InvestLoadingView.ReloadListener() {
            @Override
            public void onReload() {
                loadingView.showLoading();
                themeData.request();
            }
        });

        RecyclerView.ItemAnimator itemAnimator = themeList.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The spinner replaces the list only when the list is hidden, as on first load or after no
        // data or an error.
        if (themeList.getVisibility() == View.GONE) {
            loadingView.showLoading();
        }
        themeData.request();
    }

    @Override
    public void onPause() {
        super.onPause();

        cancelQuotes();
    }

    @Override
    public void onNoData(String tagInfo) {
        themeList.setVisibility(View.GONE);
        loadingView.showMessage("暂无相关数据");

        cancelQuotes();
    }

    @Override
    public void onSuccess(boolean isEmpty, boolean fromCache, boolean dataSettled) {
        themeAdapter.notifyDataSetChanged();

        themeList.setVisibility(View.VISIBLE);
        loadingView.hide();

        // Quotes are requested after each success, whether or not the data came from cache.
        requestQuotes();
    }

    @Override
    public void onError(int errorType, String tagInfo, boolean fromCache) {
        // Themes already on screen are kept when a later request fails; the error message appears
        // only when the adapter is empty.
        if (themeAdapter.isEmpty()) {
            themeList.setVisibility(View.GONE);
            loadingView.showMessage(NetworkErrors.getErrorMessage(errorType, tagInfo));
        }

        cancelQuotes();
    }

    /**
     * 取消获取行情
     */
    private void cancelQuotes() {
        if (quoteJob != null) {
            quoteJob.cancel();
        }
    }

    /**
     * 获取行情
     */
    private void requestQuotes() {
        // The quote codes are built from a copy of the model's list, so the list can change
        // without affecting the loop.
        List<AllTheme> allThemeList = new ArrayList<>(themeData.getDataList());
        int size = allThemeList.size();
        List<String> quoteList = new ArrayList<>();
        AllTheme item;
        for (int i = 0; i < size; i++) {
            item = allThemeList.get(i);
            if (item != null && item.isSendHQStockDataValid()) {
                // The key is market followed by security code. It must match getCodeWithMarket as
                // used in updateQuotes, or the quote is never applied.
                quoteList.add(item.getMarket()+ item.getSecuCode());
            }
        }
        size = quoteList.size();
        if (size > 0) {
            // The previous job is cancelled before it is replaced, so cancelQuotes always reaches
            // the most recent job.
            cancelQuotes();
            String[] codeArray = quoteList.toArray(new String[size]);
            // This holder is built only from a fragment, so the request is always tied to that
            // fragment.
            quoteJob = QuoteRequester.requestInFragment(getFragment(), TAG, codeArray, new QuoteRequester.QuoteCallback() {
                @Override
                public void onQuotes(Map<String, HQData> data) {
                    updateQuotes(data);
                }
            });
            quoteJob.start();
        }
    }

    private void updateQuotes(final Map<String, HQData> quotes) {
        // The quote callback is not assumed to run on the UI thread, so adapter updates are posted
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<AllTheme> themeList = themeData.getDataList();
                Map<String, HQData> existQuotes = themeAdapter.getQuotes();
                int size = themeList.size();
                for (int i = 0; i < size; i++) {
                    AllTheme allTheme = themeList.get(i);
                    HQData quote = quotes.get(allTheme.getCodeWithMarket());
                    if (quote != null) {
                        // 行情与已有数据一致时不再刷新
                        if (existQuotes != null && existQuotes.equals(quotes)) {
                            return;
                        }
                        themeAdapter.notifyItemChanged(i, quote);
                    }
                    // This is called on every pass, whether or not the theme had a quote; with no
                    // themes, the stored quotes stay unchanged.
                    themeAdapter.setQuotes(quotes);
                }
            }
        });
    }

    /**
     * Passed to the adapter in the constructor. It uses the holder's context for navigation, so it
     * is an inner, not a static, class.
     */
    public class ThemeClickListener implements ThemeAdapter.ClickListener {

        @Override
        public void onStockClick(String stockCode, String stockName) {
            // 进入个股详情页
            StockNavigator.openStock(getContext(), stockCode, stockName);
        }

        @Override
        public void onThemeClick(boolean isOpen, String leadingStockName, String leadingStockCode, String leadingStockMarket) {
            StockNavigator.openTheme(getContext(), isOpen, leadingStockName, leadingStockCode, leadingStockMarket);
        }
    }
}
