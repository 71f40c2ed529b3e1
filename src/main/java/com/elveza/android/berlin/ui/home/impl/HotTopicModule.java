package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;

import com.elveza.home.bean.HomeModuleData;

/** The home module "热门话题": the forum's hot topics, as a list of links. */
public class HotTopicModule extends ContentListModule {

    public HotTopicModule(Context context, HomeModuleData data) {
        super(context, data, 1);
    }
}
