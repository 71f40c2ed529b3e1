/*
 * Loads pages of NewsItem for a code through getNewsByTagFlag and caches them under that code. A
 * refresh sends a null cursor, and a load-more sends the minId from the last response. More pages
 * are reported only while the list is shorter than the server's allCount and the last page held at
 * least 20 items.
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

public class NewsListLoader extends DisplayModel<NewsListResp, NewsItem> {
    /**
     * Overwritten on every response and sent only with load-more requests.
     */
    private String minId;
    private final int pageSize = 20;// 此处暂时没用
    private int pageSizeThreshold = 20;
    private int allCount;

    private String code;

    public NewsListLoader(boolean clearOnRefresh, DataCallback cb) {
        super(clearOnRefresh, cb);
    }

    @Override
    protected HttpRequest buildRefreshRequest() {
        // A refresh starts from the newest items, so no cursor is passed.
        return NewsApiImpl.getInstance().getNewsByTagFlag(true, code, null);
    }

    @Override
    protected HttpRequest buildLoadMoreRequest() {
        return NewsApiImpl.getInstance().getNewsByTagFlag(false, code, minId);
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
            // Trace with allCount 35: the first page of 20 gives 20 < 35 and 20 ≥ 20, so more is
            // reported. A second page of 15 gives 35, which is not below 35, so it stops.
            if (dataList.size() < allCount && list.size() >= pageSizeThreshold) {
                hasMore = true;
            }
        }

        return hasMore;
    }

    @Override
    protected void saveResponse(NewsListResp data) {
        // The response's news list is cached under the current code, and loadCache reads it back
        // under the same code.
        NewsApiImpl.getInstance().saveNewsList(code, data.getNews());
    }

    @Override
    protected List<NewsItem> loadCache() {
        return NewsApiImpl.getInstance().getCachedNews(code);
    }
}
