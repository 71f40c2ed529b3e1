package com.elveza.emlive.sdk.gift.model;

import com.elveza.emlive.sdk.gift.GiftRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * A gift of the catalogue: its number, name, price in diamonds, picture and whether it can be
 * sent several at once.
 */
public class GiftItem {
    private int giftNo;
    private String giftName;
    private long price;
    private String webpPreviewUrl;
    private boolean supportMulti;

    public int getGiftNo() {
        return giftNo;
    }

    public String getGiftName() {
        return giftName;
    }

    public long getPrice() {
        return price;
    }

    public String getWebpPreviewUrl() {
        return webpPreviewUrl;
    }

    public boolean isSupportMulti() {
        return supportMulti;
    }

    /**
     * The gifts of the ids that the catalogue holds, in the ids' order, and the ids it does not
     * hold yet (to be fetched).
     */
    public static GiftFilterResult filterGifts(List<Integer> giftIds) {
        GiftFilterResult result = new GiftFilterResult();
        if (giftIds != null) {
            for (Integer id : giftIds) {
                GiftItem gift = GiftRepository.getGiftById(id);
                if (gift != null) {
                    result.gifts.add(gift);
                } else {
                    result.needDownloadIds.add(id);
                }
            }
        }
        return result;
    }

    public static class GiftFilterResult {
        private final List<GiftItem> gifts = new ArrayList<>();
        private final List<Integer> needDownloadIds = new ArrayList<>();

        public List<GiftItem> getGifts() {
            return gifts;
        }

        public List<Integer> getNeedDownloadIds() {
            return needDownloadIds;
        }
    }
}
