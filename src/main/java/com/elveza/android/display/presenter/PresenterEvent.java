package com.elveza.android.display.presenter;

import android.support.v7.widget.RecyclerView;

import com.elveza.android.display.ui.DsyLoadingView;

/**
 * The views a list presenter works on: the list and the view that covers it while it loads.
 */
public interface PresenterEvent {

    RecyclerView getRecyclerView();

    DsyLoadingView getLoadingView();
}
