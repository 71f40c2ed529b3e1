/*
 * Runs the update check. The singleton builds its Retrofit interface once. checkUpdate sends a GET
 * to the address from MoreConfig.updateUrl plus /checkUpdate, with the caller's map as query
 * parameters, and enqueues it. The MoreEvent posted on the default EventBus carries the returned
 * HttpRequest's requestId, so subscribers can match results to requests.
 */
package com.elveza.service.more.api;

import com.elveza.android.network.connect.EMCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.network.connect.http.retrofit.RetrofitManager;
import com.elveza.config.MoreConfig;
import com.elveza.service.more.bean.UpdateInfoResponse;
import com.elveza.service.more.event.MoreEvent;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.Response;
import de.greenrobot.event.EventBus;

/** The "more" pages' requests: each returns at once and posts a {@link MoreEvent}. */
public class MoreService {

    /**
     * encoded = true puts the address into the path as given, so slashes in it stay path
     * separators instead of being escaped.
     */
    interface MoreApi {
        @GET("{address}/checkUpdate")
        Call<UpdateInfoResponse> checkUpdate(@Path(value = "address", encoded = true) String address, @QueryMap Map<String, Object> params);
    }

    private static final MoreService instance = new MoreService();
    /**
     * This is created while the class initializes, so RetrofitManager must be usable before
     * getInstance is first called.
     */
    private final MoreApi api = RetrofitManager.Holder.INSTANCE.create(MoreApi.class);

    public static MoreService getInstance() {
        return instance;
    }

    /** Asks whether this version can upgrade; the event's data is the {@link UpdateInfoResponse}. */
    public HttpRequest checkUpdate(Map<String, Object> params) {
        final HttpRequest request = new HttpRequest();
        // MoreConfig.updateUrl is read on every call, so a changed address applies to the next
        // check.
        Call<UpdateInfoResponse> call = api.checkUpdate(MoreConfig.updateUrl.get(), params);
        call.enqueue(new EMCallback<UpdateInfoResponse>() {
            @Override
            public void onResponse(Call<UpdateInfoResponse> call, Response<UpdateInfoResponse> response) {
                MoreEvent event = new MoreEvent();
                event.requestId(request.requestId);
                // Success depends only on a non-null body. Retrofit gives a null body for a
                // non-2xx status, and the reply's Result field is not checked.
                if (response.body() != null) {
                    event.success().data(response.body());
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Call<UpdateInfoResponse> call, Throwable t) {
                EventBus.getDefault().post(new MoreEvent().requestId(request.requestId));
            }
        });
        // The callbacks read only request.requestId, so they stay correct even if one runs before
        // the call is stored here.
        request.setCall(call);
        return request;
    }
}
