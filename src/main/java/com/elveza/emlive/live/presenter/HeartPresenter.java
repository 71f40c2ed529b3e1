package com.elveza.emlive.live.presenter;

/**
 * Likes (hearts) of a live room.
 */
public interface HeartPresenter {

    void setChannelId(int channelId);

    void like(int channelId, int currentCount, long clickTime);

    void reset();

    void unregister();
}
