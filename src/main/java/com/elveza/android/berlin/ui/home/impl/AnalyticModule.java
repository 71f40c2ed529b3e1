/*
 * Displays the module's analytic items in a vertical list. It builds an AnalyticAdapter from the
 * content and wraps it in an AdapterModuleHelper, which supplies the layout manager and divider.
 * The module hides itself when there is no content, and it reports itself as not auto-loading.
 */
package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.elveza.android.berlin.R;
import com.elveza.android.berlin.ui.home.AdapterModuleHelper;
import com.elveza.android.berlin.ui.home.BaseHomeModule;
import com.elveza.android.berlin.ui.home.HomeViewUtils;
import com.elveza.android.berlin.ui.home.adapter.AnalyticAdapter;
import com.elveza.android.util.CollectionUtil;
import com.elveza.home.bean.HomeModuleContent;
import com.elveza.home.bean.HomeModuleData;

import java.util.List;

public class AnalyticModule extends BaseHomeModule<HomeModuleData> {

    private AnalyticAdapter adapter;
    private List<HomeModuleContent.HomeAnalyticData> analyticItems;

    public AnalyticModule(final Context context, @NonNull final HomeModuleData moduleData) {
        super(context, moduleData);
    }

    @Override
    public void initViews() {
        super.initViews();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.home_recycler_view);

        analyticItems = moduleData.getContent();
        adapter = new AnalyticAdapter(R.layout.item_home_analytic_market, analyticItems);
        // The helper takes the place of implementing ModuleProvider here, adding a vertical
        // LinearLayoutManager and a ModuleDivider around this adapter.
        moduleProvider = new AdapterModuleHelper<>(getContext(), adapter);
        HomeViewUtils.setupRecyclerView(recyclerView, moduleProvider);

        // The adapter and RecyclerView are still set up when the list is empty or null; only the
        // visibility changes.
        if (CollectionUtil.isEmpty(analyticItems)) {
            this.setVisibility(GONE);
        }
    }

    @Override
    public boolean isAutoLoad() {
        return false;
    }

    @Override
    public boolean isScrollable() {
        return true;
    }
}
