package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;

import com.elveza.home.bean.HomeModuleData;

/** The home module "热门观点": popular opinions, as a list of links. */
public class HotViewsModule extends ContentListModule {

    public HotViewsModule(Context context, HomeModuleData data) {
        super(context, data, 1);
    }
}
