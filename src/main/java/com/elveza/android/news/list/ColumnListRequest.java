/*
 * Fetches the signed-in user's column ids from the server as one string, through the
 * single-request model. createRequest wraps the MyNewsApi call in an HttpRequest, and the callback
 * from answerOf posts either the body or the error under that request's id.
 */
package com.elveza.android.news.list;

import com.elveza.android.display.model.SingleRequestModel;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.mynews.api.MyNewsApi;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.event.NewsEventSender;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The signed-in user's news columns kept on the server: their ids, comma separated. */
public class ColumnListRequest extends SingleRequestModel<String> {

    public ColumnListRequest(ResponseCallback<String> callback) {
        super(callback);
    }

    @Override
    protected HttpRequest createRequest() {
        HttpRequest request = new HttpRequest();
        // The callback is built from the request object before the call is set on it, because it
        // reads request.requestId only when the answer arrives.
        request.setCall(MyNewsApi.getColumns(answerOf(request)));
        return request;
    }

    /** Hands the server's text on to this model as the request's answer. */
    protected static Callback<String> answerOf(final HttpRequest request) {
        return new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Every HTTP response reaching this callback is posted with code 0 and the body as
                // it came, whatever the body holds.
                NewsEventSender.postSuccess(request.requestId, 0, response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network and conversion failures go to the shared news error handler under the
                // same request id.
                NewsApiImpl.handleError(t, request.requestId);
            }
        };
    }
}
