package com.elveza.emlive.live.presenter;

/**
 * What a red packet's dialog asks of its presenter.
 */
public interface RedPacketContract {

    void checkRedPacket(long requestId);

    void unregister();
}
