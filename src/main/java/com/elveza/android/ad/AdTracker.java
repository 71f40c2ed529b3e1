package com.elveza.android.ad;

import android.text.TextUtils;

import com.elveza.account.AccountManager;
import com.elveza.config.base.ConfigurableItem;
import com.elveza.sdk.home.bean.old.MarketAdRequest;
import com.elveza.sdk.home.bean.old.MarketAdResponse;
import com.elveza.sdk.home.flow.FlowApiImpl;

/**
 * Asks the ad service for a page's ads (a station such as "app_homepage"). The cache policy is
 * the flow API's: 0 a fresh cached reply, 1 any cached reply, 2 the server. A reply arrives as
 * home event 609 with the station.
 */
public final class AdTracker {

    private AdTracker() {
    }

    private static MarketAdRequest buildRequest(String station) {
        String uid = AccountManager.AccountInfo.getUID();
        return new MarketAdRequest().args(new MarketAdRequest.Args()
                .uid(uid)
                .login(!TextUtils.isEmpty(uid))
                .pageId(station));
    }

    public static void requestAd(String station, int cachePolicy) {
        FlowApiImpl.getInstance().getMarketAd(buildRequest(station), station, cachePolicy);
    }

    /** The cached reply that the policy allows, or null (one is then asked for). */
    public static MarketAdResponse getAdResponse(String station, int cachePolicy) {
        return FlowApiImpl.getInstance().getMarketAd(buildRequest(station), station, cachePolicy);
    }

    public static String getImageUrl(AdItemInfo info) {
        return info == null ? null : processUrl(info.getImageUrl());
    }

    /** A scheme-relative address ("//host/...") gets https. */
    public static String processUrl(String url) {
        return url != null && url.startsWith("//") ? "https:" + url : url;
    }

    /** The value, or the configured default when it is empty. */
    public static String buildParam(String value, ConfigurableItem<String> fallback) {
        return TextUtils.isEmpty(value) ? fallback.get() : value;
    }
}
