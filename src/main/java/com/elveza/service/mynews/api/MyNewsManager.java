package com.elveza.service.mynews.api;

import com.elveza.android.network.connect.EMCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.mynews.event.MyNewsEvent;

import retrofit2.Call;
import retrofit2.Response;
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
            public void onResponse(Call<String> call, Response<String> response) {
                post(request, response.body() != null, response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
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
