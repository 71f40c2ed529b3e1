/*
 * Loads up to three notice and event reminder items for one stock code in a single request, with
 * no further pages. Responses are cached per stock code in NewsCache, and loadCache reads that
 * list back. The displayed list is capped at three, but the cache keeps the full response.
 */
package com.elveza.android.news.list;

import com.elveza.android.display.model.DisplayModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.news.navigation.NewsListUtil;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.StockItemNoticeEventReminderResp;
import com.elveza.service.news.cache.NewsCache;

import java.util.ArrayList;
import java.util.List;

public class StockNoticeReminderLoader extends DisplayModel<ArrayList<StockItemNoticeEventReminderResp.ListItem>, StockItemNoticeEventReminderResp.ListItem> {

    private String stockCode;

    @Override
    protected List loadCache() {
        return loadCachedList();
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public StockNoticeReminderLoader(boolean independentListAndTips, DataCallback callback) {
        super(independentListAndTips, callback);
    }

    @Override
    protected HttpRequest buildRefreshRequest() {
        // Asks for at most three items, matching the cap in handleResponse.
        return NewsApiImpl.getInstance().getNewsPage(stockCode, 0, 3);
    }

    @Override
    protected HttpRequest buildLoadMoreRequest() {
        // There is no next page: handleResponse always returns false.
        return null;
    }

    @Override
    protected boolean handleResponse(ArrayList<StockItemNoticeEventReminderResp.ListItem> data, boolean isFirstPage) {
        if (isFirstPage) {
            dataList.clear();
        }
        if (!NewsListUtil.isEmpty(data)) {
            ArrayList<StockItemNoticeEventReminderResp.ListItem> newList = data;
            // A longer response is cut to its first three items and copied into a new list, so
            // dataList holds no view of the response. With five items, items 0 to 2 are kept.
            if (data.size() > 3)
                newList = new ArrayList<>(data.subList(0, 3));
            dataList.addAll(newList);
        }
        return false;
    }

    @Override
    protected void saveResponse(ArrayList<StockItemNoticeEventReminderResp.ListItem> data) {
        // Empty responses are not saved, so the list cached earlier is kept. A saved list is not
        // trimmed to three.
        if (NewsListUtil.isEmpty(data))
            return;
        NewsCache.saveStockNoticeEventReminderList(stockCode, data);
    }

    protected ArrayList<StockItemNoticeEventReminderResp.ListItem> loadCachedList() {
        return NewsCache.getStockNoticeEventReminderList(stockCode);
    }

}
