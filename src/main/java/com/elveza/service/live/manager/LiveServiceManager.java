/*
 * A single shared instance sends each channel or banner request through LiveApi and returns at
 * once with a Request holding a fresh id. When the callback runs it posts a LiveDataEvent on the
 * default EventBus carrying that id in the field named channelId, so a subscriber matches an
 * answer to its Request by comparing channelId with request.id and tells the two kinds apart by
 * type.
 */
package com.elveza.service.live.manager;

import com.elveza.android.network.connect.EMCallback;
import com.elveza.service.live.api.LiveApi;
import com.elveza.service.live.bean.BannersResponse;
import com.elveza.service.live.bean.ChannelsResponse;
import com.elveza.service.live.event.LiveDataEvent;

import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Response;
import de.greenrobot.event.EventBus;

/**
 * Requests the live service's channels and banners; each answer is posted as a
 * {@link LiveDataEvent} tagged with the id of the {@link Request} it answers.
 */
public class LiveServiceManager {

    private static final LiveServiceManager INSTANCE = new LiveServiceManager();
    /**
     * Static and atomic, so ids stay distinct across threads and across both request kinds:
     * starting at 1, a channels request gets 1 and a banners request after it gets 2.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);

    /** A request sent: the id its answer is tagged with. */
    public static class Request {
        public final int id = nextId.getAndIncrement();
    }

    public static LiveServiceManager getInstance() {
        return INSTANCE;
    }

    public Request requestChannels() {
        final Request request = new Request();
        LiveApi.getChannels(new EMCallback<ChannelsResponse>() {
            @Override
            public void onResponse(Call<ChannelsResponse> call, Response<ChannelsResponse> response) {
                // Retrofit's body() is null for an unsuccessful HTTP status, so success is false
                // then even though onResponse ran.
                ChannelsResponse body = response.body();
                EventBus.getDefault().post(new LiveDataEvent(LiveDataEvent.TYPE_CHANNELS, request.id, body != null, body));
            }

            @Override
            public void onFailure(Call<ChannelsResponse> call, Throwable t) {
                // A network or parse failure posts the same event type with success false and a
                // null response.
                EventBus.getDefault().post(new LiveDataEvent(LiveDataEvent.TYPE_CHANNELS, request.id, false, null));
            }
        });
        // Returned before the answer arrives; a non-sticky EventBus post reaches only subscribers
        // already registered, so the caller registers before the callback can run.
        return request;
    }

    public Request requestBanners() {
        final Request request = new Request();
        LiveApi.getBanners(new EMCallback<BannersResponse>() {
            @Override
            public void onResponse(Call<BannersResponse> call, Response<BannersResponse> response) {
                BannersResponse body = response.body();
                // Handled like channels but tagged TYPE_BANNERS, so subscribers waiting for
                // channels can skip it.
                EventBus.getDefault().post(new LiveDataEvent(LiveDataEvent.TYPE_BANNERS, request.id, body != null, body));
            }

            @Override
            public void onFailure(Call<BannersResponse> call, Throwable t) {
                EventBus.getDefault().post(new LiveDataEvent(LiveDataEvent.TYPE_BANNERS, request.id, false, null));
            }
        });
        return request;
    }
}
