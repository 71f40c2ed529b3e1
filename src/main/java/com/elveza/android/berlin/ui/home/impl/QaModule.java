package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;

import com.elveza.home.bean.HomeModuleData;

/** The home module "问答": questions and answers, as a list of links. */
public class QaModule extends ContentListModule {

    public QaModule(Context context, HomeModuleData data) {
        super(context, data, 1);
    }
}
