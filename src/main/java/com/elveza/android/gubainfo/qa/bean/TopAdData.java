package com.elveza.android.gubainfo.qa.bean;

import com.elveza.android.ad.AdItemInfo;

import java.util.List;

/** The ad banner at the top of the Q&A home. */
public class TopAdData {

    private final List<AdItemInfo> ads;

    public TopAdData(List<AdItemInfo> ads) {
        this.ads = ads;
    }

    public List<AdItemInfo> getAds() {
        return ads;
    }
}
