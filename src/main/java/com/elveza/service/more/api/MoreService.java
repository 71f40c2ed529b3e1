package com.elveza.service.more.api;

import com.elveza.android.network.connect.EMCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.network.connect.http.retrofit.RetrofitManager;
import com.elveza.config.MoreConfig;
import com.elveza.service.more.bean.UpdateInfoResponse;
import com.elveza.service.more.event.MoreEvent;

import java.util.Map;

import b.b_2;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import b.l;
import de.greenrobot.event.EventBus;

/** The "more" pages' requests: each returns at once and posts a {@link MoreEvent}. */
public class MoreService {

    interface MoreApi {
        @GET("{address}/checkUpdate")
        b_2<UpdateInfoResponse> checkUpdate(@Path(value = "address", encoded = true) String address, @QueryMap Map<String, Object> params);
    }

    private static final MoreService instance = new MoreService();
    private final MoreApi api = RetrofitManager.Holder.INSTANCE.create(MoreApi.class);

    public static MoreService getInstance() {
        return instance;
    }

    /** Asks whether this version can upgrade; the event's data is the {@link UpdateInfoResponse}. */
    public HttpRequest checkUpdate(Map<String, Object> params) {
        final HttpRequest request = new HttpRequest();
        b_2<UpdateInfoResponse> call = api.checkUpdate(MoreConfig.updateUrl.get(), params);
        call.a(new EMCallback<UpdateInfoResponse>() {
            @Override
            public void onSuccess(b_2<UpdateInfoResponse> call, l<UpdateInfoResponse> response) {
                MoreEvent event = new MoreEvent();
                event.requestId(request.requestId);
                if (response.d() != null) {
                    event.success().data(response.d());
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFail(b_2<UpdateInfoResponse> call, Throwable t) {
                EventBus.getDefault().post(new MoreEvent().requestId(request.requestId));
            }
        });
        request.setCall(call);
        return request;
    }
}
