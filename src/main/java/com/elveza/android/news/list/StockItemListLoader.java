/*
 * Loads a paged list of items for one stock and tab, with a cache keyed by stock number and tab
 * type. Call setQueryParams first, because the request builder and both cache methods read the
 * stock. A refresh starts at page 1 with an empty cursor, and a load-more advances the page and
 * sends the cursor returned by the last response. onFinish steps the page back after a failed
 * load-more so that page is retried.
 */
package com.elveza.android.news.list;

import com.elveza.android.display.model.DisplayModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.news.navigation.StockCodeUtils;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.StockItemListItem;
import com.elveza.service.news.bean.StockItemListReq;
import com.elveza.service.news.bean.StockItemListResp;
import com.elveza.service.news.cache.NewsCache;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.util.StockCodeUtil;

import java.util.ArrayList;
import java.util.List;

public class StockItemListLoader extends DisplayModel<StockItemListResp.DataBean, StockItemListItem> {

    private Stock stock;
    /**
     * Passed next to each request item rather than inside it.
     */
    private String sortType;
    private int tabType;
    /**
     * Cursor from the last response. It is reset to empty whenever page 1 is built, so a refresh
     * never reuses an old cursor.
     */
    private String condition;
    private final int pageSize = 20;
    private int pageNumber = 1;

    @Override
    protected List loadCache() {
        return loadCachedList();
    }

    public StockItemListLoader(boolean independentListAndTips, DataCallback callback) {
        super(independentListAndTips, callback);
    }

    public void setQueryParams(Stock stock, String sortType, int tabType) {
        this.stock = stock;
        this.sortType = sortType;
        this.tabType = tabType;
    }

    @Override
    protected void saveResponse(StockItemListResp.DataBean data) {
        // Only the item list is stored, under the same stock number and tab type that
        // loadCachedList reads from.
        NewsCache.saveStockList(stock.getStockNum(), tabType, data.getStockItemListItem());
    }

    protected ArrayList<StockItemListItem> loadCachedList() {
        return NewsCache.getStockList(stock.getStockNum(), tabType);
    }

    @Override
    protected HttpRequest buildRefreshRequest() {
        pageNumber = 1;
        StockItemListReq.ListItem item = buildRequestItem(pageNumber);
        return NewsApiImpl.getInstance().getStockItemList(item, sortType);
    }

    @Override
    protected HttpRequest buildLoadMoreRequest() {
        //处理加载更多
        StockItemListReq.ListItem item = buildRequestItem(++pageNumber);
        return NewsApiImpl.getInstance().getStockItemList(item, sortType);
    }

    private StockItemListReq.ListItem buildRequestItem(int pageNumber) {
        StockItemListReq.ListItem item = new StockItemListReq.ListItem();
        item.setSecurityCode(StockCodeUtils.getSecurityCode(stock));
        // The market is derived from the stock number and sent as a string, while the security
        // code is built from the whole stock object.
        item.setMarket(String.valueOf(StockCodeUtil.getMarket(stock.getStockNum())));
        item.setPageNumber(pageNumber);
        item.setPageSize(pageSize);
        if (pageNumber == 1) {
            condition = "";
            item.setCondition(condition);
        } else {
            item.setCondition(condition);
        }
        return item;
    }

    @Override
    protected boolean handleResponse(StockItemListResp.DataBean data, boolean isFirstPage) {
        boolean hasNextPage = false;
        if (isFirstPage)
            dataList.clear();

        if (data != null) {
            // The cursor is stored before the items check, so a null item list still updates it. A
            // batch of 20 items means another page may follow, and fewer ends paging.
            condition = data.getCondition();
            List<StockItemListItem> items = data.getStockItemListItem();
            if (items != null) {
                dataList.addAll(items);
                if (items.size() >= pageSize) {
                    hasNextPage = true;
                }
            }
        }
        return hasNextPage;
    }

    @Override
    protected void onFinish(boolean isSuccess) {
        super.onFinish(isSuccess);
        // Example: a load-more for page 2 fails, pageNumber returns to 1, and the next load-more
        // asks for page 2 again. A success also sets it to 1.
        if (isSuccess || pageNumber < 2)
            pageNumber = 1;
        else
            pageNumber--;
    }
}
