package com.elveza.emlive.live.presenter;

import com.elveza.emlive.sdk.gift.model.GiftItem;

/**
 * What a live room asks of its presenter: entering the room, its info, gifts and the anchor's stop.
 */
public interface LivePresenter {

    void enterChannel(int channelId);

    void sendGift(GiftItem giftItem, int sendTarget, String toUserId, int clickCount,
            boolean isContinuousClick, int buildClickCount, int burstsId);

    void loadBatchOptions();

    void requestChannelInfo(int channelId, String channelKey, int source);

    void stopLive(int channelId);

    void unregister();
}
