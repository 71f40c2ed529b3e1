/*
 * Loads one category's news list page by page through NewsApiImpl, supplying DisplayModel's hooks
 * for building requests, merging responses, saving and reading the cache. A refresh restarts at
 * page 1, and each load-more asks for the next page. handleResponse replaces or appends the
 * records and reports whether more remain. setCategory should run before any request, since every
 * call passes category.
 */
package com.elveza.android.news.thirdmarket.newslist;

import com.elveza.android.display.model.DisplayModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.news.navigation.NewsListUtil;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.thirdmarket.bean.SBGGYBItem;
import com.elveza.service.news.thirdmarket.bean.SBGGYBNews;

import java.util.ArrayList;
import java.util.List;

public class ThirdMarketGgybLoader extends DisplayModel<SBGGYBNews, Object> {
    private String category;

    /**
     * Expected page size; a shorter page is treated as the last one.
     */
    private final int defaultPageSize = 20;
    private int pageSize = defaultPageSize;

    /**
     * Starts at 1 and is advanced before each load-more request is built.
     */
    private int pageIndex = 1;
    private int total;

    public ThirdMarketGgybLoader(boolean refreshable, DataCallback callback) {
        super(refreshable, callback);
    }

    @Override
    protected HttpRequest buildRefreshRequest() {
        pageIndex = 1;
        return NewsApiImpl.getInstance().getNewsByFlag(true, category, pageIndex);
    }

    @Override
    protected HttpRequest buildLoadMoreRequest() {
        pageIndex++;
        return NewsApiImpl.getInstance().getNewsByFlag(false, category, pageIndex);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    protected boolean handleResponse(SBGGYBNews news, boolean self) {
        boolean hasMore = false;
        total = news.getTotal();
        // When self is true the list is cleared first, so a refresh replaces the data instead of
        // appending to it.
        if (self)
            dataList.clear();
        ArrayList<SBGGYBItem> records = news.getRecords();
        if(records != null) {
            dataList.addAll(records);
            // More pages need fewer items than total and a full page. With total 45, pages of 20
            // and 20 give 40 items and more remain; a third page of 5 reaches 45 and stops.
            if (dataList.size() < total && records.size()>= pageSize)
                hasMore = true;
        }

        return hasMore;
    }

    @Override
    protected void saveResponse(SBGGYBNews n) {
        NewsApiImpl.getInstance().saveSBGGYBItems(category, n.getRecords());
    }

    @Override
    protected List<Object> loadCache() {
        ArrayList<SBGGYBItem> list = NewsApiImpl.getInstance().getCachedSBGGYBItems(category);
        ArrayList<Object> results = new ArrayList<Object>();
        // A null or empty cache gives an empty list rather than null.
        if(!NewsListUtil.isEmpty(list)) {
            results.addAll(list);
        }
        return results;
    }
}
