package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;

import com.elveza.home.bean.HomeModuleData;

/** The home module "直播": live broadcasts, as a list of links. */
public class LiveWealthModule extends ContentListModule {

    public LiveWealthModule(Context context, HomeModuleData data) {
        super(context, data, 1);
    }
}
