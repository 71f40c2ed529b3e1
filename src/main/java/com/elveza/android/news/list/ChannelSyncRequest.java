/*
 * Reads the columns string when the request is built, so setColumns must come first; otherwise
 * null is passed. The call goes through MyNewsApi with the handler that answerOf gives for the
 * request.
 */
package com.elveza.android.news.list;

import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.mynews.api.MyNewsApi;

/** Saves the signed-in user's chosen news columns (ids, comma separated) on the server. */
public class ChannelSyncRequest extends ColumnListRequest {
    private String columns;

    public ChannelSyncRequest(ResponseCallback<String> callback) {
        super(callback);
    }

    public void setColumns(String columns) {
        this.columns = columns;
    }

    @Override
    protected HttpRequest createRequest() {
        HttpRequest request = new HttpRequest();
        request.setCall(MyNewsApi.getColumnsByCols(columns, answerOf(request)));
        return request;
    }
}
