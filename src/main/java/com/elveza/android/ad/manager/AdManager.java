package com.elveza.android.ad.manager;

import com.elveza.home.bean.HomePageData;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's ads: the provider that picks the configured ads to show. The ad service is not
 * rebuilt here: every configured ad is shown.
 */
public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    /** Picks the ads to show out of the configured ones. */
    public static class Provider {
        public List<HomePageData> filter(List<HomePageData> ads) {
            List<HomePageData> shown = new ArrayList<>();
            if (ads != null) {
                for (HomePageData ad : ads) {
                    if (ad != null) {
                        shown.add(ad);
                    }
                }
            }
            return shown;
        }
    }

    private final Provider provider = new Provider();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public Provider getProvider() {
        return provider;
    }
}
