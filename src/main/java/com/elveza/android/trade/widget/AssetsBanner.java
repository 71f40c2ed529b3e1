package com.elveza.android.trade.widget;

import android.content.Context;

import com.elveza.android.trade.controller.TradeQrqmAdController;

/**
 * The assets and ads banner of the HK connect home, under the names that page calls: the banner
 * of {@link AdBannerView}.
 */
public class AssetsBanner extends AdBannerView {

    /** Told when the assets are tapped. */
    public interface AssetsListener extends AdBannerView.AssetsListener {
    }

    public AssetsBanner(Context context) {
        super(context);
    }

    /** Starts the banner empty; it takes the size its container gives. */
    public void setup(int width, int height, String position) {
        init();
    }

    /** Shows the assets (when asked and known) and the banner ads of a response. */
    public void showAd(boolean showAssets, TradeQrqmAdController.FundInfo2 fund,
                       TradeQrqmAdController.AdResponse ads, String position, String title, String extra) {
        update(showAssets, fund, ads);
    }
}
