package com.elveza.android.trade.widget;

import android.content.Context;

/**
 * The assets and ads banner of the credit trade home, under the names that page calls: the
 * banner of {@link AssetsBanner}.
 */
public class AdWidget extends AssetsBanner {

    public AdWidget(Context context) {
        super(context);
    }

    /** Starts the banner empty; it takes the size its container gives. */
    public void init(int width, int height, String position) {
        setup(width, height, position);
    }
}
