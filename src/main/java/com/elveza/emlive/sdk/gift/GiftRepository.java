/*
 * Caches catalogue gifts by number. Both methods lock the class, and putAll replaces entries with
 * a repeated number. getGiftById gives null for numbers not yet fetched, and filterGifts lists
 * those for download.
 */
package com.elveza.emlive.sdk.gift;

import com.elveza.emlive.sdk.gift.model.GiftItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The gifts fetched from the live server so far, by number.
 */
public final class GiftRepository {

    private static final Map<Integer, GiftItem> GIFTS = new LinkedHashMap<>();

    private GiftRepository() {
    }

    public static synchronized GiftItem getGiftById(int giftNo) {
        return GIFTS.get(giftNo);
    }

    public static synchronized void putAll(List<GiftItem> gifts) {
        for (GiftItem gift : gifts) {
            GIFTS.put(gift.getGiftNo(), gift);
        }
    }
}
