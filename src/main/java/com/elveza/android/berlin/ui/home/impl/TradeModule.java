package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;

import com.elveza.home.bean.HomeModuleData;

/** The trade entries of the home page (the home config's trade module): a grid of links. */
public class TradeModule extends ContentListModule {

    public TradeModule(Context context, HomeModuleData data) {
        super(context, data, 3);
    }
}
