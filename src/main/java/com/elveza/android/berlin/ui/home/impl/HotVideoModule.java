package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;

import com.elveza.home.bean.HomeModuleData;

/** The home module "热门视频": popular videos, as a list of links. */
public class HotVideoModule extends ContentListModule {

    public HotVideoModule(Context context, HomeModuleData data) {
        super(context, data, 1);
    }
}
