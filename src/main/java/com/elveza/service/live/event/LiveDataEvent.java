package com.elveza.service.live.event;

/**
 * The answer to a request of the live service, on the event bus: its type
 * ({@link #TYPE_CHANNELS} or {@link #TYPE_BANNERS}), the request's id, and the answer.
 */
public class LiveDataEvent {

    public static final int TYPE_CHANNELS = 1;
    public static final int TYPE_BANNERS = 2;

    public final int type;
    public final int channelId;
    public final boolean success;
    public final Object response;

    public LiveDataEvent(int type, int channelId, boolean success, Object response) {
        this.type = type;
        this.channelId = channelId;
        this.success = success;
        this.response = response;
    }
}
