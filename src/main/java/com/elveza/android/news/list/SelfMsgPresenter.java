/*
 * Pages through the self-selected stocks' messages for the list model, with the same page-counter
 * handling as the portfolio list, and cuts the list at the position where the user last cleared
 * it. setPosition stores "UID|key". handleResponse keeps the key only when the prefix is the
 * current UID, and copies items into dataList until it meets that key. reachedPosition then blocks
 * this page's remaining items and all later pages until a refresh resets it.
 */
package com.elveza.android.news.list;

import com.elveza.account.AccountManager;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.config.NewsConfig;
import com.elveza.service.mynews.api.MyNewsApi;
import com.elveza.service.mynews.bean.selfmsg.SelfMsgData;
import com.elveza.service.mynews.bean.selfmsg.SelfMsgItem;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.event.NewsEventSender;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The messages of the user's self-selected stocks (price alerts, reports, notices), newest first,
 * a page at a time. A position "UID|key" set for the signed-in user marks where the user last
 * cleared the list: that message and the older ones are left out.
 */
public class SelfMsgPresenter extends DataModel<SelfMsgData, SelfMsgItem> {

    private static final int PAGE_SIZE = 20;
    private int page = 1;
    /**
     * "UID|key" as given to setPosition; it may be null, and then nothing is cut.
     */
    private String position;
    /**
     * Becomes true once the cleared key has been met on any page since the last refresh.
     */
    private boolean reachedPosition;

    public SelfMsgPresenter(boolean clearOnRefresh, DataCallback callback) {
        super(clearOnRefresh, callback);
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    protected HttpRequest buildRefreshRequest() {
        page = 1;
        // Reset together with the page, so a refresh lists from the newest message again.
        reachedPosition = false;
        return request(page);
    }

    @Override
    protected HttpRequest buildLoadMoreRequest() {
        return request(++page);
    }

    @Override
    protected void onFinish(boolean refresh) {
        // Undoes the load-more increment, for example from 4 to 3, so the next load-more asks for
        // the same page again.
        if (!refresh && page > 1) {
            page--;
        }
    }

    private HttpRequest request(int p) {
        final HttpRequest request = new HttpRequest();
        request.setCall(MyNewsApi.getSelfMessages(NewsConfig.myNewsMessageURL.get(), p, PAGE_SIZE, new Callback<SelfMsgData>() {
            @Override
            public void onResponse(Call<SelfMsgData> call, Response<SelfMsgData> response) {
                SelfMsgData data = response.body();
                if (data == null || data.getData() == null) {
                    // Same error rule as the portfolio list: -2 with an empty message when the
                    // body is missing, otherwise the body's rc and me.
                    NewsEventSender.postMessage(request.requestId, data == null ? -2 : data.getRc(), data == null ? "" : data.getMe());
                } else {
                    NewsEventSender.postWithMessage(request.requestId, data.getRc(), data.getMe(), data);
                }
            }

            @Override
            public void onFailure(Call<SelfMsgData> call, Throwable t) {
                NewsApiImpl.handleError(t, request.requestId);
            }
        }));
        return request;
    }

    @Override
    protected boolean handleResponse(SelfMsgData response, boolean refresh) {
        if (refresh) {
            dataList.clear();
        }
        String clearedKey = null;
        // With UID "u1" the prefix is "u1|". A position "u1|abc" gives clearedKey "abc", while
        // "u2|abc" gives null and nothing is cut.
        String user = AccountManager.AccountInfo.getUID() + "|";
        if (position != null && position.startsWith(user)) {
            clearedKey = position.substring(user.length());
        }
        List<SelfMsgItem> items = response.getData();
        for (SelfMsgItem item : items) {
            // The cleared message itself is not added, and neither is anything after it. Once the
            // flag is set, a later page breaks on its first item and adds nothing.
            if (reachedPosition || (clearedKey != null && clearedKey.equals(item.getKey()))) {
                reachedPosition = true;
                break;
            }
            dataList.add(item);
        }
        // No more pages once the cleared key was met, even if this page was full. Otherwise a page
        // of 20 items gives true.
        return !reachedPosition && items.size() >= PAGE_SIZE;
    }
}
