/*
 * Shows help entries in a four-column grid, and the module is its own ModuleProvider. initViews
 * puts a divider at the top, builds the adapter from the module content, and sets up the list. It
 * then centres the list vertically with 5dp side margins and hides the module when the content is
 * empty. The layout manager and spacing decoration are created lazily on first request.
 */
package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.elveza.android.berlin.R;
import com.elveza.android.berlin.ui.home.BaseHomeModule;
import com.elveza.android.berlin.ui.home.HomeViewUtils;
import com.elveza.android.berlin.ui.home.decoration.GridSpacingDecoration;
import com.elveza.android.berlin.ui.home.adapter.HelpAdapter;
import com.elveza.android.berlin.ui.home.provider.ModuleProvider;
import com.elveza.android.util.CollectionUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.home.bean.HomeModuleContent;
import com.elveza.home.bean.HomeModuleData;

import java.util.List;

import skin.lib.SkinTheme;

/**
 * 帮助模块
 */
public class HelpModule extends BaseHomeModule<HomeModuleData> implements ModuleProvider {

    private List<HomeModuleContent.HomeHelpData> items;
    private HelpAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private GridSpacingDecoration itemDecoration;
    private int margin;


    public HelpModule(Context context, HomeModuleData data) {
        super(context, data);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // Stays null until initViews has run.
        return adapter;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(getContext(), 4);
        }
        return layoutManager;
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        if (itemDecoration == null) {
            itemDecoration = new GridSpacingDecoration(getContext(), 4);
        }
        return itemDecoration;
    }

    @Override
    public void applySkin(SkinTheme skinTheme) {
        if (itemDecoration != null) {
            itemDecoration.applySkin();
        }
    }

    @Override
    public boolean isScrollable() {
        return true;
    }

    @Override
    public void initViews() {
        // Inserted at index 0 so the divider sits above the list.
        addView(HomeViewUtils.createDivider(getContext()), 0);
        margin = DensityUtil.dp2px(getContext(), 10.0f);

        items = data.getContent();
        adapter = new HelpAdapter(getContext(), items);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.home_recycler_view);
        moduleProvider = this;
        HomeViewUtils.setupRecyclerView(recyclerView, moduleProvider);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // The 10dp margin is halved, giving 5dp on each side of the list.
        layoutParams.setMargins(margin / 2, 0, margin / 2, 0);
        // Checked after setup, so an empty module still has an adapter but stays hidden.
        if (CollectionUtil.isEmpty(items)) {
            setVisibility(GONE);
        }

    }
}
