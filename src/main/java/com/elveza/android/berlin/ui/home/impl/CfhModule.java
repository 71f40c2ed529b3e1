package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;

import com.elveza.home.bean.HomeModuleData;

/** The home module "财富号": articles of the fortune accounts, as a list of links. */
public class CfhModule extends ContentListModule {

    public CfhModule(Context context, HomeModuleData data) {
        super(context, data, 1);
    }
}
