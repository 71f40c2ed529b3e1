/*
 * Loads pages of NewsItem for a code through getNewsByFlagAndCode and caches them under that code.
 * A refresh sends a null cursor, and a load-more sends the minId from the last response. More
 * pages are reported only while the list is shorter than the server's allCount and the last page
 * held at least 20 items.
 */
package com.elveza.android.news.list;

import com.elveza.android.display.model.DisplayModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.NewsItem;
import com.elveza.service.news.bean.NewsListResp;

import java.util.ArrayList;
import java.util.List;

public class SimpleNewsListLoader extends DisplayModel<NewsListResp, NewsItem> {
    private String minId;
    private final int pageSize = 20;// 此处暂时没用
    private int pageSizeThreshold = 20;
    private int allCount;

    private String code;

    public SimpleNewsListLoader(boolean clearOnRefresh, DataCallback cb) {
        super(clearOnRefresh, cb);
    }

    @Override
    protected HttpRequest buildRefreshRequest() {
        // Unlike NewsListAdLoader, which calls the same API, a refresh here passes null instead of
        // the stored minId.
        return NewsApiImpl.getInstance().getNewsByFlagAndCode(true, code, null);
    }

    @Override
    protected HttpRequest buildLoadMoreRequest() {
        return NewsApiImpl.getInstance().getNewsByFlagAndCode(false, code, minId);
    }

    public void setCode(String code) {
        this.code = code;
    }


    @Override
    protected boolean handleResponse(NewsListResp resp, boolean refresh) {
        boolean hasMore = false;
        minId = resp.getMinID();
        allCount = resp.getAllCount();
        if (refresh) {
            dataList.clear();
        }

        ArrayList<NewsItem> list = resp.getNews();
        if (list != null) {
            dataList.addAll(list);
            // With allCount 20 and a full first page of 20, the size is not below allCount, so no
            // more pages are reported even though the page was full.
            if (dataList.size() < allCount && list.size() >= pageSizeThreshold) {
                hasMore = true;
            }
        }

        return hasMore;
    }

    @Override
    protected void saveResponse(NewsListResp data) {
        // The cache is keyed by code, so setCode must be called before loading for the save and
        // the lookup to match.
        NewsApiImpl.getInstance().saveNewsList(code, data.getNews());
    }

    @Override
    protected List<NewsItem> loadCache() {
        return NewsApiImpl.getInstance().getCachedNews(code);
    }
}
