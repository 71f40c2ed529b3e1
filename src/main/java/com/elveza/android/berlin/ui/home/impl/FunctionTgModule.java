package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;

import com.elveza.home.bean.HomeModuleData;

/** A promoted function group of the home page: its functions as a grid of links. */
public class FunctionTgModule extends ContentListModule {

    public FunctionTgModule(Context context, HomeModuleData data) {
        super(context, data, 4);
    }
}
