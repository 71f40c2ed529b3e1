package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;

import com.elveza.home.bean.HomeModuleData;

/** The home module "热门牛人操盘": trades of popular investors, as a list of links. */
public class HotNiuCaopanModule extends ContentListModule {

    public HotNiuCaopanModule(Context context, HomeModuleData data) {
        super(context, data, 1);
    }
}
