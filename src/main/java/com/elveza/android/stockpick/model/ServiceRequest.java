/*
 * Turns one Retrofit call into an answer that listeners get through the EventBus rather than a
 * callback. send builds the call with this object as its callback, stores it in an HttpRequest and
 * returns that. onResponse or onFailure then posts a NetworkEvent carrying that HttpRequest's
 * requestId.
 */
package com.elveza.android.stockpick.model;

import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.network.connect.NetworkErrors;
import com.elveza.android.network.connect.NetworkEvent;
import com.elveza.service.bean.InvestNewsResp;
import com.elveza.service.bean.InvestResp;
import com.elveza.service.bean.StkPickHKResp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import de.greenrobot.event.EventBus;

/**
 * One call of the theme, limit-up or Hong Kong stock-pick services made into a request of the
 * request models: its answer is posted as a {@link NetworkEvent} with the request's id, a success
 * when the service answered with its success status.
 */
public abstract class ServiceRequest<T> implements Callback<T> {

    /**
     * Created with the object, so every event it posts carries this request's id.
     */
    private final HttpRequest request = new HttpRequest();

    protected abstract Call call(Callback<T> callback);

    public HttpRequest send() {
        request.setCall(call(this));
        return request;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        NetworkEvent event = new NetworkEvent().requestId(request.requestId).data(body);
        // A null body, such as Retrofit gives for an unsuccessful HTTP status, counts as a server
        // error with the generic message.
        if (body == null) {
            event.setCode(NetworkErrors.SERVER_ERROR).setMessage(NetworkErrors.getErrorMessage(NetworkErrors.SERVER_ERROR, null));
        } else if (body instanceof StkPickHKResp && !((StkPickHKResp) body).isSuccess()) {
            event.setCode(NetworkErrors.SERVER_ERROR).setMessage(((StkPickHKResp) body).getMessage());
        } else if (body instanceof InvestNewsResp && !((InvestNewsResp) body).isSuccess()) {
            event.setCode(NetworkErrors.SERVER_ERROR).setMessage(((InvestNewsResp) body).getMessage());
        } else if (body instanceof InvestResp && !((InvestResp) body).isSuccess()) {
            event.setCode(NetworkErrors.SERVER_ERROR).setMessage(((InvestResp) body).getMessage());
        } else {
            event.success();
        }
        EventBus.getDefault().post(event);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Every transport failure is reported as no network, whatever the Throwable was.
        EventBus.getDefault().post(new NetworkEvent().requestId(request.requestId).setCode(NetworkErrors.NO_NETWORK)
                .setMessage(NetworkErrors.getErrorMessage(NetworkErrors.NO_NETWORK, null)));
    }
}
