package com.elveza.android.ad;

import com.elveza.home.bean.HomePageData;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the configured ads into the items an ad view shows.
 */
public class AdConverter {

    public static List<AdItemInfo> convert(List<HomePageData> ads) {
        return convert(null, ads);
    }

    /** The ads' items, each placed at the position given (or at its own when null). */
    public static List<AdItemInfo> convert(String position, List<HomePageData> ads) {
        List<AdItemInfo> items = new ArrayList<>();
        if (ads == null) {
            return items;
        }
        for (HomePageData ad : ads) {
            if (ad == null) {
                continue;
            }
            AdItemInfo item = new AdItemInfo();
            item.setId(ad.getId());
            item.setPosition(position != null ? position : String.valueOf(ad.getPosition()));
            item.setTitle(ad.getTitle());
            item.setImageUrl(ad.getImageUrl() != null ? ad.getImageUrl() : ad.getIconUrl());
            item.setJumpUrl(ad.getJumpAppUrl() != null ? ad.getJumpAppUrl() : ad.getJumpWebUrl());
            items.add(item);
        }
        return items;
    }
}
