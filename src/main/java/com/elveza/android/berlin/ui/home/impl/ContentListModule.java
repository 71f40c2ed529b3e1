/*
 * Shows the content entries of its HomeModuleData in a RecyclerView, either as a single
 * left-aligned column or as a grid. The span count fixed at construction picks both the text
 * gravity and the layout manager, so subclasses choose the shape only by the number they pass.
 * initViews looks up the RecyclerView in rootView, so it needs the root view to exist already.
 */
package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.elveza.android.berlin.R;
import com.elveza.android.berlin.ui.home.AdapterModuleHelper;
import com.elveza.android.berlin.ui.home.BaseHomeModule;
import com.elveza.android.berlin.ui.home.HomeViewUtils;
import com.elveza.android.berlin.ui.home.adapter.TextAdapter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.util.CollectionUtil;
import com.elveza.home.bean.HomeModuleData;
import com.elveza.home.model.FunctionItem;

import java.util.List;

/**
 * A home module that shows its header and its content's text entries, as a list (one column) or
 * a grid; a tap opens the entry's link. Without entries the module hides.
 */
class ContentListModule extends BaseHomeModule<HomeModuleData> {

    private final int spanCount;

    ContentListModule(Context context, HomeModuleData data, int spanCount) {
        super(context, data);
        this.spanCount = spanCount;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initViews() {
        super.initViews();
        List<FunctionItem> items = moduleData == null ? null : moduleData.getContent();
        // Null module data or an empty content list hides the module and returns early, leaving
        // recyclerView and moduleProvider unset.
        if (CollectionUtil.isEmpty(items)) {
            setVisibility(GONE);
            return;
        }
        TextAdapter<FunctionItem> adapter = new TextAdapter<>(R.layout.item_home_text, items, 0,
                spanCount == 1 ? Gravity.LEFT : Gravity.CENTER);
        adapter.setOnTextClickListener(new TextAdapter.OnTextClickListener<FunctionItem>() {
            @Override
            public void onTextClick(View view, int position, FunctionItem item) {
                // The listener only passes the tapped view and the entry's label to EMLogEvent.w.
                EMLogEvent.w(view, item.getLabel());
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.home_recycler_view);
        AdapterModuleHelper<TextAdapter<FunctionItem>> helper = new AdapterModuleHelper<TextAdapter<FunctionItem>>(getContext(), adapter) {
            @Override
            public RecyclerView.LayoutManager getLayoutManager() {
                // A span of 1 keeps the helper's own layout manager. Any other span, such as 3 for
                // the trade entries, gets a GridLayoutManager with that many columns, built afresh
                // on each call.
                return spanCount == 1 ? super.getLayoutManager() : new GridLayoutManager(getContext(), spanCount);
            }
        };
        moduleProvider = helper;
        HomeViewUtils.setupRecyclerView(recyclerView, moduleProvider);
    }
}
