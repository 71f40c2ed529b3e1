/*
 * Loads paged tab list items for the given securities and info type, 20 per page, through
 * NewsApiImpl, with no cache overrides. A refresh resets the page to 1, a load-more pre-increments
 * it, and onFinish steps it back afterwards. The raw info type is mapped to the value the request
 * carries each time a request is built.
 */
package com.elveza.android.news.list;

import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.TabSelfListItem;
import com.elveza.service.news.bean.TabSelfListReq;
import com.elveza.service.news.bean.TabSelfListResp;

import java.util.List;

/**
 * 个股信息Tab信息列表
 */

public class TabSelfListLoader extends DataModel<TabSelfListResp.DataBean, TabSelfListItem> {
    private final int pageSize = 20;
    private int minPageSize = 20;
    protected int pageNumber = 1;
    /**
     * The raw type from setInfoType; mapInfoType converts it on every request, and the field
     * itself is never changed.
     */
    protected int infoType = 0;
    /**
     * Defaults to empty, so requests made before setSecurities carry an empty string.
     */
    private String securities = "";

    public TabSelfListLoader(boolean clearOnRefresh, DataCallback cb) {
        super(clearOnRefresh, cb);
    }

    public void setInfoType(int type) {
        infoType = type;
    }

    public void setSecurities(String securities) {
        this.securities = securities;
    }

    @Override
    protected HttpRequest buildRefreshRequest() {
        pageNumber = 1;
        TabSelfListReq.ListItem request = buildRequestItem(pageNumber);
        return NewsApiImpl.getInstance().getTabSelfList(request);
    }

    @Override
    protected HttpRequest buildLoadMoreRequest() {
        TabSelfListReq.ListItem request = buildRequestItem(++pageNumber);
        return NewsApiImpl.getInstance().getTabSelfList(request);
    }

    private TabSelfListReq.ListItem buildRequestItem(int pageNumber) {
        TabSelfListReq.ListItem request = new TabSelfListReq.ListItem();
        request.setInfoType(mapInfoType(infoType));
        request.setSecurities(securities);
        request.setPageNumber(pageNumber);
        request.setPageSize(pageSize);
        return request;
    }

    /**
     * Types 0, 1 and 2 pass through unchanged, 3 becomes 16, and any other value, such as 5 or -1,
     * becomes 0.
     */
    private int mapInfoType(int infoType) {
        switch (infoType) {
            case 0:
            case 1:
            case 2:
                break;
            case 3:
                infoType = 16;
                break;
            default:
                infoType = 0;
        }
        return infoType;
    }

    @Override
    protected void onFinish(boolean clear) {
        super.onFinish(clear);
        // Trace: with pageNumber 4 and clear false, it becomes 3, so the next ++pageNumber asks
        // for 4 again. With clear true, or pageNumber 0 or 1, it becomes 1.
        if (clear || pageNumber < 2) {
            pageNumber = 1;
        } else {
            pageNumber--;
        }
    }

    @Override
    protected boolean handleResponse(TabSelfListResp.DataBean resp, boolean refresh) {
        boolean hasMore = false;
        if (refresh) {
            dataList.clear();
        }

        // A null response or a null list adds nothing; after a refresh that leaves the list empty
        // and reports no more pages.
        if (resp != null && resp.getTabSelfList() != null) {
            List<TabSelfListItem> list = resp.getTabSelfList();
            dataList.addAll(list);
            // There is no total count to compare against, so a last page of exactly 20 items still
            // reports more; the following request decides.
            if (list.size() >= minPageSize) {
                hasMore = true;
            }
        }

        return hasMore;
    }
}
