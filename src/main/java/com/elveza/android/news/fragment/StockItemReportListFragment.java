/*
 * Builds the research-report list for a stock. A header section comes from either the A-share or
 * the Hong Kong header loader, chosen by stock code, and is followed by paged report news from the
 * presenter's StockItemListLoader. Header loaders are created lazily and registered with the page
 * context. Their callbacks copy the non-empty parts of a response into fields and rebuild the
 * merged dataList. ReportListPresenter binds that same dataList to the adapter, stores each news
 * page before rebuilding, and hides empty or error prompts while header rows are present. Each
 * table section starts with a placeholder row.
 */
package com.elveza.android.news.fragment;

import android.view.View;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.display.presenter.LoadMoreListPresenter;
import com.elveza.android.display.presenter.PresenterEvent;
import com.elveza.android.news.R;
import com.elveza.android.news.adapter.ReportListAdapter;
import com.elveza.android.news.list.StockHkReportHeaderLoader;
import com.elveza.android.news.list.StockItemListLoader;
import com.elveza.android.news.list.StockReportHeaderLoader;
import com.elveza.android.news.navigation.NewsListUtil;
import com.elveza.android.util.ResourceUtil;
import com.elveza.service.news.bean.StockItemListItem;
import com.elveza.service.news.bean.StockItemReportHKHeaderResp;
import com.elveza.service.news.bean.StockItemReportHeaderResp;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.util.StockCodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 研报观点 fragment
 */
public class StockItemReportListFragment extends StockItemBaseFragment {

    //a股评级
    private List<StockItemReportHeaderResp.DataBean.RankBean> rankItems = new ArrayList<>();
    /**
     * Once filled, each of these lists starts with a placeholder row followed by the response
     * rows.
     */
    private List<StockItemReportHeaderResp.DataBean.ProfitBean> profitItems = new ArrayList<>();
    //港股评级
    private List<StockItemReportHKHeaderResp.DataBean.RankListBean> hkRankItems = new ArrayList<>();
    /**
     * HK only; null when the response had none, or after resetData.
     */
    private StockItemReportHKHeaderResp.DataBean.TargetPriceBean targetPrice;
    //研报新闻
    private List<StockItemListItem> reportNews;

    /**
     * Single list given to the adapter; rebuildDataList clears and refills it in place.
     */
    protected List<Object> dataList = new ArrayList<>();
    private StockReportHeaderLoader aShareLoader;
    private StockHkReportHeaderLoader hkLoader;

    @Override
    public DataModel createRequestModel(DataCallback callback) {
        return createNewsLoader(callback);
    }

    @Override
    public ListAdapter2 createAdapter() {
        return createReportAdapter();
    }

    @Override
    protected void initViews(View view) {
        presenter = new ReportListPresenter();
        presenter.setOwner(this);
        presenter.initWithView(view);
    }

    public ReportListAdapter createReportAdapter() {
        return new ReportListAdapter();
    }

    public StockItemListLoader createNewsLoader(DataCallback callback) {
        StockItemListLoader loader = new StockItemListLoader(true, callback);
        getStatsHelper().register(loader);
        return loader;
    }

    @Override
    protected void loadStock(Stock stock) {
        // HK codes use the HK header loader; every other code uses the A-share one.
        if (StockCodeUtil.isHk(stock.getStockNum())) {

            ensureHkLoader();
            loadHkReport(stock);

        } else {

            ensureAShareLoader();
            loadAShareReport(stock);
        }

        // The report news list loads for either market.
        trackReportView(stock);
    }

    private void trackReportView(Stock stock) {
        ((StockItemListLoader) presenter.getModel()).setQueryParams(stock, "secuQuoteReport", 3);
        // Reset after setting channel "secuQuoteReport" with type 3, so refresh starts from the
        // first page.
        presenter.getModel().reset();
        presenter.refresh();
    }

    private void loadHkReport(Stock stock) {
        hkLoader.setStockCode(stock.getStockNum());
        hkLoader.load();
    }

    protected void ensureAShareLoader() {
        // Built on first use only, so a fragment that only shows HK stocks never creates it.
        // Registering it lets onDestroy release it.
        if (aShareLoader == null) {
            aShareLoader = new StockReportHeaderLoader(aShareCallback);
            getStatsHelper().register(aShareLoader);
        }
    }

    protected void ensureHkLoader() {
        if (hkLoader == null) {
            hkLoader = new StockHkReportHeaderLoader(hkCallback);
            getStatsHelper().register(hkLoader);
        }
    }

    private final ResponseCallback<StockItemReportHeaderResp.DataBean> aShareCallback = new ResponseCallback<StockItemReportHeaderResp.DataBean>() {
        @Override
        public void onSuccess(StockItemReportHeaderResp.DataBean response) {
            handleAShare(response);
        }

        // Header errors are ignored; the report news list drives the error prompts.
        @Override
        public void onError(int code, String message) {
        }

        private void handleAShare(StockItemReportHeaderResp.DataBean data) {

            // Returns without touching state when rank and profit are both empty, so the rows
            // already held are kept.
            if (data == null || (NewsListUtil.isEmpty(data.getRank()) && NewsListUtil.isEmpty(data.getProfit()))) {
                return;
            }

            // Each part is replaced only when present, so a response with profit but no rank keeps
            // the rank rows already held.
            if (!NewsListUtil.isEmpty(data.getRank())) {
                setRankItems(data);
            }
            if (!NewsListUtil.isEmpty(data.getProfit())) {
                setProfitItems(data);
            }

            rebuildDataList();

            // bind data
            presenter.getLoadingView().hide();
            // Header rows can appear before report news arrives, which is why the loading view is
            // hidden here.
            presenter.notifyDataChanged();
        }
    };

    private final ResponseCallback<StockItemReportHKHeaderResp.DataBean> hkCallback = new ResponseCallback<StockItemReportHKHeaderResp.DataBean>() {
        @Override
        public void onSuccess(StockItemReportHKHeaderResp.DataBean response) {
            handleHk(response);
        }

        @Override
        public void onError(int code, String message) {
        }

        private void handleHk(StockItemReportHKHeaderResp.DataBean data) {

            // Goes on when either the rank list or the target price is present.
            if (data == null || (NewsListUtil.isEmpty(data.getRankList()) && data.getTargetPrice() == null)) {
                return;
            }

            if (!NewsListUtil.isEmpty(data.getRankList())) {
                setHkRankItems(data);
            }
            if (data.getTargetPrice() != null) {
                setTargetPrice(data);
            }

            rebuildDataList();

            // bind data
            presenter.getLoadingView().hide();
            presenter.notifyDataChanged();
        }
    };

    /**
     * Clears header state for a new stock. reportNews is not cleared here; the next successful
     * news page replaces it.
     */
    @Override
    protected void resetData() {

        if (!rankItems.isEmpty()) {
            rankItems.clear();
        }
        if (!profitItems.isEmpty()) {
            profitItems.clear();
        }
        if (!hkRankItems.isEmpty()) {
            hkRankItems.clear();
        }
        if (targetPrice != null) {
            targetPrice = null;
        }
        if (!dataList.isEmpty()) {
            dataList.clear();
        }
    }

    private void loadAShareReport(Stock stock) {
        aShareLoader.setStockCode(stock.getStockNum());
        aShareLoader.load();
    }

    private void rebuildDataList() {
        // Order is A-share rank, profit, target price, HK rank, then report news; both rank
        // sections use the same title. For example, 2 A-share rank rows and 3 profit rows give
        // [rank title, placeholder, r1, r2, profit title, placeholder, p1, p2, p3], nine entries
        // before any news.
        dataList.clear();
        if (!rankItems.isEmpty()) {
            dataList.add(ResourceUtil.getString(R.string.report_rank));
            dataList.addAll(rankItems);
        }
        if (!profitItems.isEmpty()) {
            dataList.add(ResourceUtil.getString(R.string.report_profit));
            dataList.addAll(profitItems);
        }
        if (targetPrice != null) {
            dataList.add(ResourceUtil.getString(R.string.forecast_avg_price));
            dataList.add(targetPrice);
        }
        if (!hkRankItems.isEmpty()) {
            dataList.add(ResourceUtil.getString(R.string.report_rank));
            dataList.addAll(hkRankItems);
        }

        if (reportNews != null && !reportNews.isEmpty()) {
            dataList.add(ResourceUtil.getString(R.string.report_news));
            dataList.addAll(reportNews);
        }
    }

    private void setRankItems(StockItemReportHeaderResp.DataBean data) {
        // Clearing first makes a repeated response replace rows instead of appending them. The
        // placeholder is added before the data, so it is always the first row of its section.
        rankItems.clear();

        // 用于展示表格头部
        addRankPlaceholder();

        rankItems.addAll(data.getRank());
    }

    private void setProfitItems(StockItemReportHeaderResp.DataBean data) {
        profitItems.clear();

        // 用于展示表格头部
        addProfitPlaceholder();

        profitItems.addAll(data.getProfit());
    }

    private void setHkRankItems(StockItemReportHKHeaderResp.DataBean data) {
        hkRankItems.clear();

        // 用于展示表格头部
        addHkRankPlaceholder();

        hkRankItems.addAll(data.getRankList());
    }

    private void setTargetPrice(StockItemReportHKHeaderResp.DataBean data) {
        targetPrice = data.getTargetPrice();
    }

    private void addRankPlaceholder() {
        // placeholder，用于展示列表头部
        StockItemReportHeaderResp.DataBean.RankBean dummyRank = new StockItemReportHeaderResp.DataBean.RankBean();
        // The placeholder is an ordinary RankBean with empty text fields and -1 numbers, counted
        // as one row of the section.
        dummyRank.setPeriod("");
        dummyRank.setLevel("");
        dummyRank.setBuy(-1);
        dummyRank.setHold(-1);
        dummyRank.setStay(-1);
        dummyRank.setSell(-1);
        dummyRank.setCount(-1);
        rankItems.add(dummyRank);
    }

    private void addProfitPlaceholder() {
        // placeholder，用于展示列表头部
        StockItemReportHeaderResp.DataBean.ProfitBean dummyProfit = new StockItemReportHeaderResp.DataBean.ProfitBean();
        // The profit placeholder sets year, EPS and PE to -1.
        dummyProfit.setYear(-1);
        dummyProfit.setEPS(-1.0);
        dummyProfit.setPE(-1.0);
        profitItems.add(dummyProfit);
    }

    private void addHkRankPlaceholder() {
        // placeholder，用于展示列表头部
        StockItemReportHKHeaderResp.DataBean.RankListBean dummyHkRank = new StockItemReportHKHeaderResp.DataBean.RankListBean();
        // Same pattern as the A-share rank placeholder, but it sets reduce and has no count.
        dummyHkRank.setPeriod("");
        dummyHkRank.setLevel("");
        dummyHkRank.setBuy(-1);
        dummyHkRank.setHold(-1);
        dummyHkRank.setStay(-1);
        dummyHkRank.setReduce(-1);
        dummyHkRank.setSell(-1);
        hkRankItems.add(dummyHkRank);
    }

    /**
     * Drives the report news loader but renders the fragment's merged dataList, and keeps header
     * rows on screen when news is empty or fails.
     */
    class ReportListPresenter extends LoadMoreListPresenter<StockItemListLoader, ReportListAdapter> {
        @Override
        public void initWithProvider(PresenterEvent provider) {
            super.initWithProvider(provider);
            //noinspection ConstantConditions
            getAdapter().setDataList(dataList);
        }

        @Override
        protected void onSuccess3(boolean hasMore, boolean isReset, boolean canRetry) {
            // Stored before rebuilding so the news section reflects this page; super runs
            // afterwards with the merged list ready.
            reportNews = getModel().getDataList();

            rebuildDataList();

            super.onSuccess3(hasMore, isReset, canRetry);
        }

        @Override
        protected void onNoData3() {

            // Shows the empty prompt only when there are no header rows either.
            if (dataList.isEmpty()) {
                // 完全没有数据，显示【暂无数据】
                super.onNoData3();
            }
            // 否则不显示任何提示
        }

        @Override
        protected void onError3(int errCode, String errMsg, boolean isReset) {
            if (isReset) {
                // 重置失败
                if (dataList.isEmpty()) {
                    // 完全没有数据，显示【加载失败】提示
                    loadingView.showMessage(getErrorMessage(errCode, errMsg));
                } else {
                    // 否则不显示任何提示
                    loadingView.hide();
                }
            } else {
                // 加载更多失败，不显示【加载失败】提示，而是在列表后进行提示。
                //noinspection ConstantConditions
                loadMoreAdapter.showMessage(ResourceUtil.getString(com.elveza.android.display.R.string.dsy_tip_load_more_failed));
            }
        }

        @Override
        public void reload() {
            // Retry runs loadStock through refresh, reloading both the header and the news rather
            // than only the news page.
            StockItemReportListFragment.this.refresh();
        }
    }
}
