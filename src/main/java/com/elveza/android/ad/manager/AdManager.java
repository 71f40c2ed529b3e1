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

    /** How an ad carousel shows its ads: at most maxCount of them, each for flipInterval ms. */
    public static class CarouselData {
        public final int maxCount;
        public final long flipInterval;

        public CarouselData(int maxCount, long flipInterval) {
            this.maxCount = maxCount;
            this.flipInterval = flipInterval;
        }
    }

    private final Provider provider = new Provider();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public Provider getProvider() {
        return provider;
    }

    /** What runs before an ad's tap is handled: this app sets up none. */
    public List<Object> getInterceptors() {
        return new ArrayList<>();
    }

    /** The carousels show ads as the home banner does: at most 7, 3 s each. */
    public CarouselData getCarouselData() {
        return new CarouselData(7, 3000);
    }
}
