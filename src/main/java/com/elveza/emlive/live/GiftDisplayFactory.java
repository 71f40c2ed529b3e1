/*
 * Copies a sent gift's cached fields and the sender's identity into a fresh GiftDisplayInfo for
 * the room to show.
 */
package com.elveza.emlive.live;

import com.elveza.android.im.bean.SendGiftCache;
import com.elveza.emlive.live.widget.gift.GiftDisplayInfo;
import com.elveza.emlive.sdk.user.model.User;

/**
 * What the room shows of a gift that the user has sent.
 */
public final class GiftDisplayFactory {

    private GiftDisplayFactory() {
    }

    public static GiftDisplayInfo create(SendGiftCache cache, User sender) {
        GiftDisplayInfo info = new GiftDisplayInfo();
        info.giftId = cache.getGiftId();
        info.giftName = cache.getGiftName();
        info.giftIconUrl = cache.getGiftIconUrl();
        info.count = cache.getCount();
        // comboCount takes the cache's click count and is kept separate from count.
        info.comboCount = cache.getClickCount();
        // With a null sender the sender fields stay at their defaults, and only the gift data is
        // filled in.
        if (sender != null) {
            info.senderId = sender.getId();
            info.senderName = sender.getNickname();
            info.senderAvatarUrl = sender.getAvatarUrl();
        }
        return info;
    }
}
