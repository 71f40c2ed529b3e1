package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;

import com.elveza.home.bean.HomeModuleData;

/** The home module "财经资讯": the day's financial news headlines, as a list of links. */
public class FinancialNewsModule extends ContentListModule {

    public FinancialNewsModule(Context context, HomeModuleData data) {
        super(context, data, 1);
    }
}
