package com.elveza.android.stockpick.fragment;

import android.support.v4.app.Fragment;

import com.elveza.android.stockpick.model.DnaDataModel;

/**
 * The limit-up subject's tab of the stocks in their sprint to the limit: the top stocks of the
 * chosen day, with their gene scores; the whole list is the good-gene list.
 */
public class LimitUpSprintFragment extends QualityGeneFragment {

    public static Fragment newInstance(String date) {
        return withDate(new LimitUpSprintFragment(), date);
    }

    @Override
    protected void setupModel(DnaDataModel model) {
        model.setSprint(true);
    }
}
