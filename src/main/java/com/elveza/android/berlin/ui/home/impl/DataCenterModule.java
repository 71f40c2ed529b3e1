/*
 * Shows exactly four data-center entries in a two-column grid, and the module is its own
 * ModuleProvider. initViews resolves each content entry through HomeModuleManager.getIconByKey by
 * its show id and copies the icon, title, jump URL and label onto it. Entries that do not resolve
 * are dropped. The module is hidden if fewer than four entries remain, and otherwise trimmed to
 * the first four. The adapter, grid layout manager and divider are each created lazily on first
 * request from HomeViewUtils.
 */
package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elveza.android.berlin.R;
import com.elveza.android.berlin.ui.home.BaseHomeModule;
import com.elveza.android.berlin.ui.home.HomeModuleManager;
import com.elveza.android.berlin.ui.home.HomeViewUtils;
import com.elveza.android.berlin.ui.home.decoration.GridDivider;
import com.elveza.android.berlin.ui.home.adapter.DataCenterAdapter;
import com.elveza.android.berlin.ui.home.provider.ModuleProvider;
import com.elveza.android.util.DensityUtil;
import com.elveza.home.bean.HomeModuleContent;
import com.elveza.home.bean.HomeModuleData;
import com.elveza.home.bean.HomePageData;

import java.util.ArrayList;
import java.util.List;

import skin.lib.SkinTheme;

public class DataCenterModule extends BaseHomeModule<HomeModuleData<HomeModuleContent.DataCenterData>> implements ModuleProvider {

    private List<HomeModuleContent.DataCenterData> items = new ArrayList<>();
    private DataCenterAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private GridDivider itemDecoration;

    public DataCenterModule(Context context, HomeModuleData data) {
        super(context, data);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initViews() {
        super.initViews();
        List<HomeModuleContent.DataCenterData> content = data.getContent();
        // A quick exit before any lookups: fewer than four raw entries can never yield four.
        if (content.size() < 4) {
            setVisibility(GONE);
            return;
        }
        for (HomeModuleContent.DataCenterData dataItem : content) {
            HomePageData iconByKey = HomeModuleManager.getInstance().getIconByKey(dataItem.getShowid());
            if (iconByKey != null) {
                dataItem.setIconUrl(iconByKey.getIconUrl());
                dataItem.setTitle(iconByKey.getTitle());
                dataItem.setJumpUrl(iconByKey.jumpUrl());
                dataItem.setLabel(iconByKey.getLabel());
                items.add(dataItem);
            }
        }
        // Checked again after unresolved entries are dropped. For example, 5 entries with 2
        // unresolved leaves 3, so the module is hidden.
        if (items.size() < 4) {
            setVisibility(GONE);
            return;
        }
        //取前4项
        if (items.size() > 4) {
            // subList returns a view over the first four entries, and that view is what the
            // adapter will hold.
            items = items.subList(0, 4);
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.home_recycler_view);
        moduleProvider = this;
        // getAdapter builds the adapter from items on first call, so that call must come after the
        // trimming above.
        HomeViewUtils.setupRecyclerView(recyclerView, this);

    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        if (adapter == null) {
            adapter = new DataCenterAdapter(R.layout.item_home_data_center, items);
        }
        return adapter;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(getContext(), 2);
        }
        return layoutManager;
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        if (itemDecoration == null) {
            // The spacing is 8dp, and both divider lines are turned off.
            itemDecoration = new GridDivider(getContext(), 2, DensityUtil.dp2px(8.0f));
            itemDecoration.setHorizontalEnabled(false).setVerticalEnabled(false);
        }
        return itemDecoration;
    }

    @Override
    public void applySkin(SkinTheme skinTheme) {
        // Only acts once the decoration has been created. invalidateItemDecorations makes the list
        // redraw with the new skin.
        if (itemDecoration != null && recyclerView != null) {
            itemDecoration.applySkin();
            recyclerView.invalidateItemDecorations();
        }
    }

    @Override
    public boolean isScrollable() {
        return true;
    }
}
