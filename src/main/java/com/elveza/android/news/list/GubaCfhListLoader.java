/*
 * Pages through a list of items for one uid. Each page asks for up to 20 items and sends a page
 * number plus a cursor string that the server returns. A refresh resets the page to 1 and clears
 * the cursor, and each load-more advances the page and sends the cursor kept from the last
 * response. handleResponse rebuilds or extends dataList, passes the article and read totals to an
 * optional CountListener, and reports whether a full page came back. onFinish steps the page back
 * after a failed load-more so that page is asked for again.
 */
package com.elveza.android.news.list;

import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.util.log.LogUtil;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.GubaCFHListReq;
import com.elveza.service.news.bean.GubaCFHListResp;

import java.util.List;

public class GubaCfhListLoader extends DataModel<GubaCFHListResp.DataBean, GubaCFHListResp.DataBean.ItemsBean> {

    private CountListener countListener;
    /**
     * Sent as the page size and also used as the threshold in handleResponse: a batch of 20 items
     * means another page may follow, and 19 means the end.
     */
    private final int pageSize = 20;
    protected int pageNumber = 1;
    /**
     * Cursor taken from the last response. It is reset to empty whenever page 1 is built, so a
     * refresh never sends a cursor from an earlier list.
     */
    private String condition;
    private String uid = "";


    public GubaCfhListLoader(boolean independentListAndTips, DataCallback callback) {
        super(independentListAndTips, callback);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    protected HttpRequest buildRefreshRequest() {
        pageNumber = 1;
        GubaCFHListReq.ArgsBean args = buildRequestArgs(pageNumber);
        return NewsApiImpl.getInstance().getGubaCFHList(args);
    }

    private GubaCFHListReq.ArgsBean buildRequestArgs(int pageNumber) {
        GubaCFHListReq.ArgsBean args = new GubaCFHListReq.ArgsBean();
        args.setUid(uid);
        args.setPageNumber(pageNumber);
        args.setPageSize(pageSize);
        if (pageNumber == 1) {
            condition = "";
            args.setCondition(condition);
        } else {
            args.setCondition(condition);
        }
        LogUtil.log("GubaCFHList", "request = " + args);
        return args;
    }

    @Override
    protected HttpRequest buildLoadMoreRequest() {
        //处理加载更多
        GubaCFHListReq.ArgsBean args = buildRequestArgs(++pageNumber);
        return NewsApiImpl.getInstance().getGubaCFHList(args);
    }

    @Override
    protected boolean handleResponse(GubaCFHListResp.DataBean data, boolean isFirstPage) {
        boolean hasNextPage = false;
        if (isFirstPage)
            dataList.clear();

        if (data != null) {
            // Stored before the items check, so even a response with a null item list updates the
            // cursor that the next load-more sends.
            condition = data.getCondition();
            List<GubaCFHListResp.DataBean.ItemsBean> items = data.getItems();
            if (items != null) {
                int articlNum = data.getTotalArticlNum();
                int readNum = data.getTotalReadNum();
                if (countListener != null) {
                    countListener.onCountUpdated(articlNum, readNum);
                }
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
        // Example: a load-more for page 3 fails, so pageNumber drops to 2, and the next
        // buildLoadMoreRequest increments it back to 3. A success, or a failure while still at
        // page 1, sets it to 1.
        if (isSuccess || pageNumber < 2)
            pageNumber = 1;
        else
            pageNumber--;
    }

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    public interface CountListener {
        void onCountUpdated(int articlNum, int readNum);
    }
}
