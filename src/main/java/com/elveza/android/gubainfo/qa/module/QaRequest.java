package com.elveza.android.gubainfo.qa.module;

import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.network.connect.NetworkEvent;
import com.elveza.service.guba.bean.qa.QAResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import de.greenrobot.event.EventBus;

/**
 * One call of the Q&A service made into a request of the request models: its answer is posted as
 * a {@link NetworkEvent} with the request's id, a success when the service answered with rc 1.
 */
public abstract class QaRequest<T> implements Callback<T> {

    private final HttpRequest request = new HttpRequest();

    protected abstract Call<T> call(Callback<T> callback);

    public HttpRequest send() {
        request.setCall(call(this));
        return request;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        NetworkEvent event = new NetworkEvent().requestId(request.requestId).data(body);
        if (body == null) {
            event.setCode(response.code()).setMessage("网络可能出问题了");
        } else if (body instanceof QAResult && !((QAResult) body).isSuccess()) {
            event.setCode(((QAResult) body).getRc()).setMessage(((QAResult) body).getMsg());
        } else {
            event.success();
            if (body instanceof QAResult) {
                event.setMessage(((QAResult) body).getMsg());
            }
        }
        EventBus.getDefault().post(event);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        EventBus.getDefault().post(new NetworkEvent().requestId(request.requestId).setMessage("网络可能出问题了"));
    }
}
