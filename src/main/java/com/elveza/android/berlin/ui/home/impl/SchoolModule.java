package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;

import com.elveza.home.bean.HomeModuleData;

/** The home module "投资学堂": lessons of the investment school, as a list of links. */
public class SchoolModule extends ContentListModule {

    public SchoolModule(Context context, HomeModuleData data) {
        super(context, data, 1);
    }
}
