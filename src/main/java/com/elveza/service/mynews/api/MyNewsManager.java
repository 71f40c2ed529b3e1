package com.elveza.service.mynews.api;

import com.elveza.android.network.connect.EMCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.mynews.event.MyNewsEvent;

import b.b_2;
import b.l;
import de.greenrobot.event.EventBus;

/**
 * Requests of the user's news columns; each result is posted as a {@link MyNewsEvent} with the
 * request's id.
 */
public class MyNewsManager {

    private static final MyNewsManager INSTANCE = new MyNewsManager();

    public static MyNewsManager getInstance() {
        return INSTANCE;
    }

    /** Saves the user's columns (their ids joined by commas) on the server. */
    public HttpRequest syncColumns(String columnIds) {
        final HttpRequest request = new HttpRequest();
        request.setCall(MyNewsApi.getColumnsByCols(columnIds, new EMCallback<String>() {
            @Override
            public void onSuccess(b_2<String> call, l<String> response) {
                post(request, response.d() != null, response.d());
            }

            @Override
            public void onFail(b_2<String> call, Throwable t) {
                post(request, false, null);
            }
        }));
        return request;
    }

    private static void post(HttpRequest request, boolean success, String data) {
        MyNewsEvent event = new MyNewsEvent();
        event.setRequestId(request.requestId).setCode(MyNewsEvent.COLUMNS_SYNC).setData(data);
        if (success) {
            event.success();
        }
        EventBus.getDefault().post(event);
    }
}
