package com.elveza.emlive.live.presenter;

/**
 * What the end screen of a broadcast asks of its presenter.
 */
public interface ChannelContract {

    void loadChannel(int channelId);

    void sendChannelRequest(int channelId, boolean isDelete);

    void unregister();
}
