/*
 * Builds one merged notice list for a stock from three sources: event reminders from a
 * StockNoticeReminderLoader, an AskDM item from a StockAskDmLoader for A-shares only, and paged
 * company notices from the presenter's StockItemListLoader. Each source's callback stores its
 * result, calls rebuildDataList to refill the single dataList that NoticeListPresenter hands to
 * the adapter, then notifies the presenter. Every rebuild starts from all stored state, so
 * responses can arrive in any order. The custom presenter suppresses empty and error prompts while
 * any section already has content.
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
import com.elveza.android.news.adapter.NoticeListAdapter;
import com.elveza.android.news.list.StockAskDmLoader;
import com.elveza.android.news.list.StockItemListLoader;
import com.elveza.android.news.list.StockNoticeReminderLoader;
import com.elveza.android.news.navigation.NewsListUtil;
import com.elveza.android.util.ResourceUtil;
import com.elveza.service.news.bean.StockItemAskDMResp;
import com.elveza.service.news.bean.StockItemListItem;
import com.elveza.service.news.bean.StockItemNoticeEventReminderResp;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.util.StockCodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司公告分析
 */
public class StockItemNoticeListFragment extends StockItemBaseFragment {

    //重要公告列表数据
    private List<StockItemNoticeEventReminderResp.ListItem> eventReminders = new ArrayList<>();
    /**
     * Taken from the presenter's model on each successful page; null until the first one.
     */
    private List<StockItemListItem> companyNotices;
    /**
     * The same instance is given to the adapter in initWithProvider. This class clears and refills
     * it but never reassigns it, so the adapter keeps seeing the current rows.
     */
    protected List<Object> dataList = new ArrayList<>();
    private StockNoticeReminderLoader noticeLoader;
    private StockAskDmLoader askDmLoader;
    private StockItemAskDMResp askDmResp;

    @Override
    public DataModel createRequestModel(DataCallback callback) {
        return createNewsLoader(callback);
    }

    @Override
    public ListAdapter2 createAdapter() {
        return createNoticeAdapter();
    }

    @Override
    protected void initViews(View view) {
        presenter = new NoticeListPresenter();
        presenter.setOwner(this);
        presenter.initWithView(view);
        // Loaders are created once per view, after the presenter, and registered with the page
        // context so onDestroy releases them.
        createLoaders();
    }

    public NoticeListAdapter createNoticeAdapter() {
        return new NoticeListAdapter();
    }

    public StockItemListLoader createNewsLoader(DataCallback callback) {
        StockItemListLoader loader = new StockItemListLoader(true, callback);
        getStatsHelper().register(loader);
        return loader;
    }

    protected void createLoaders() {

        noticeLoader = new StockNoticeReminderLoader(false, noticeCallback);
        getStatsHelper().register(noticeLoader);

        askDmLoader = new StockAskDmLoader(askDmCallback);
        getStatsHelper().register(askDmLoader);
    }

    @Override
    protected void loadStock(Stock stock) {

        // Reads the stock field; refresh passes that same field, so the two agree.
        loadNotices(this.stock.getStockNum());

        // AskDM is requested only for A-share codes. For other stocks askDmResp stays null after
        // resetData and its entry is left out.
        if (StockCodeUtil.isAShare(this.stock.getStockNum())) {
            loadAskDm(this.stock.getStockNum());
        }

        trackNoticeView();
    }

    private void loadAskDm(String stockNum) {

        askDmLoader.setStockCode(stockNum);
        askDmLoader.load();
    }

    /**
     * Points the presenter's loader at the stock with channel "secuQuoteNotice" and type 2. It
     * then resets the loader so the refresh fetches the first page.
     */
    private void trackNoticeView() {
        ((StockItemListLoader) presenter.getModel()).setQueryParams(stock, "secuQuoteNotice", 2);
        presenter.getModel().reset();
        presenter.refresh();
    }

    private void loadNotices(String stockNum) {
        noticeLoader.setStockCode(stockNum);
        // Reset before request so the reminder list starts over for the new stock.
        noticeLoader.reset();
        noticeLoader.request();
    }

    private final DataCallback noticeCallback = new DataCallback() {
        @Override
        public void onSuccess(boolean hasMore, boolean isReset, boolean canRetry) {

            ArrayList<StockItemNoticeEventReminderResp.ListItem> modelData = (ArrayList<StockItemNoticeEventReminderResp.ListItem>) noticeLoader.getDataList();
            // An empty result leaves the previous reminders in place. Errors and no-data are
            // ignored, so this section simply stays as it was.
            if (!NewsListUtil.isEmpty(modelData)) {
                eventReminders.clear();
                eventReminders.addAll(modelData);

                rebuildDataList();

                // notify data changed
                presenter.getLoadingView().hide();
                // The loading view is hidden here because reminders alone are content, even if the
                // notice page has not returned yet.
                presenter.notifyDataChanged();
            }
        }

        @Override
        public void onError(int code, String message, boolean isReset) {
        }

        @Override
        public void onNoData(String message) {
        }
    };

    /**
     * Only successful responses are used; a failure leaves askDmResp unchanged.
     */
    private final ResponseCallback<StockItemAskDMResp> askDmCallback = new ResponseCallback<StockItemAskDMResp>() {
        @Override
        public void onSuccess(StockItemAskDMResp response) {

            onAskDmResponse(response);
        }

        @Override
        public void onError(int code, String message) {
            // ignore AskDM error
        }

        private void onAskDmResponse(StockItemAskDMResp response) {

            askDmResp = response;
            rebuildDataList();

            // bind data
            presenter.getLoadingView().hide();
            presenter.notifyDataChanged();
        }
    };

    private void rebuildDataList() {
        // Order is reminders under their title, then AskDM, then company notices under their
        // title. For example, 2 reminders, an AskDM item and 1 notice give [title, r1, r2, askDm,
        // title, n1], six entries. An empty section adds no title.
        dataList.clear();
        if (!eventReminders.isEmpty()) {
            dataList.add(ResourceUtil.getString(R.string.imp_summary));
            dataList.addAll(eventReminders);
        }
        if (askDmResp != null) {
            dataList.add(askDmResp);
        }
        if (companyNotices != null && !companyNotices.isEmpty()) {
            dataList.add(ResourceUtil.getString(R.string.company_notice));
            dataList.addAll(companyNotices);
        }
    }

    /**
     * Called from onLoad when the stock code changes, so sections of the previous stock do not
     * appear in the next merged list.
     */
    @Override
    protected void resetData() {
        // 重要公告
        if (!eventReminders.isEmpty()) {
            eventReminders.clear();
        }

        // AskDM
        askDmResp = null;

        // 公司公告列表
        if (companyNotices != null && !companyNotices.isEmpty()) {
            companyNotices.clear();
        }

        // 已经合并的列表数据
        if (!dataList.isEmpty()) {
            dataList.clear();
        }
    }

    /**
     * Drives the StockItemListLoader from createRequestModel but renders the fragment's merged
     * dataList instead of the loader's own list.
     */
    class NoticeListPresenter extends LoadMoreListPresenter<StockItemListLoader, NoticeListAdapter> {
        @Override
        public void initWithProvider(PresenterEvent provider) {
            // The adapter is bound to the shared dataList right after the base setup.
            super.initWithProvider(provider);
            //noinspection ConstantConditions
            getAdapter().setDataList(dataList);
        }

        @Override
        protected void onSuccess3(boolean hasMore, boolean isReset, boolean canRetry) {
            // Merged before calling super, so the list is already complete when the base success
            // handling runs.
            companyNotices = getModel().getDataList();

            rebuildDataList();

            super.onSuccess3(hasMore, isReset, canRetry);
        }

        @Override
        protected void onNoData3() {

            // No-data from the notice list shows the empty prompt only when reminders and AskDM
            // have produced nothing either.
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
            // Retry goes through the fragment, reloading all three sources rather than only the
            // notice page.
            StockItemNoticeListFragment.this.refresh();
        }
    }

}
