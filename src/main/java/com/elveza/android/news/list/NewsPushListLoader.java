/*
 * Pages through push news with an id cursor. A refresh asks with a null minId, and each load-more
 * sends the minId taken from the previous response.
 */
package com.elveza.android.news.list;

import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.BigNewsList;
import com.elveza.service.news.bean.PushNews;

public class NewsPushListLoader extends DataModel<BigNewsList, PushNews> {
    private String minId;
    private int allCount;
    private final int defaultPageSize = 20;
    private int pageSize = defaultPageSize;

    public NewsPushListLoader(boolean independentListAndTips, DataCallback callback) {
        super(independentListAndTips, callback);
    }

    @Override
    protected HttpRequest buildRefreshRequest() {
        return NewsApiImpl.getInstance().getCFHUrl(null);
    }

    @Override
    protected HttpRequest buildLoadMoreRequest() {
        return NewsApiImpl.getInstance().getCFHUrl(minId);
    }

    @Override
    protected boolean handleResponse(BigNewsList data, boolean isFirstPage) {
        // data must be non-null because it is read before any check. minId and allCount are
        // replaced on every response, whether or not it is the first page.
        minId = data.getMinID();
        allCount = data.getAllCount();
        boolean hasNextPage = false;
        if (isFirstPage) {
            dataList.clear();
        }
        if (data.getPushNews() != null) {
            dataList.addAll(data.getPushNews());
            // More pages exist only while the accumulated list is smaller than allCount and the
            // last batch was full. Example: with allCount 45, two batches of 20 give 40 < 45 and a
            // full batch, so the result is true. A third batch of 5 brings the list to 45 and ends
            // paging.
            if (dataList.size() < allCount) {
                if (data.getPushNews().size() >= pageSize) {
                    hasNextPage = true;
                }
            }
        }
        return hasNextPage;
    }
}
