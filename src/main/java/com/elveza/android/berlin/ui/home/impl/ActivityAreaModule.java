/*
 * Shows the module's activity areas as a horizontal, scrollable strip of cards. The module is its
 * own ModuleProvider: initViews takes the content list, adjusts padding, registers itself and lets
 * HomeViewUtils wire the RecyclerView through the getters below. Each getter builds its object
 * once and then caches it. The whole module is hidden when the content list is empty.
 */
package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elveza.android.berlin.R;
import com.elveza.android.berlin.ui.home.BaseHomeModule;
import com.elveza.android.berlin.ui.home.HomeViewUtils;
import com.elveza.android.berlin.ui.home.adapter.ActivityAreaAdapter;
import com.elveza.android.berlin.ui.home.provider.ModuleProvider;
import com.elveza.android.util.CollectionUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.home.bean.HomeModuleContent;
import com.elveza.home.bean.HomeModuleData;

import java.util.ArrayList;
import java.util.List;

import skin.lib.SkinTheme;

public class ActivityAreaModule extends BaseHomeModule<HomeModuleData>
        implements ModuleProvider {

    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    private List<HomeModuleContent.ActivityAreaData> activityAreas = new ArrayList<>();

    public ActivityAreaModule(final Context context, final HomeModuleData moduleData) {
        super(context, moduleData);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Must run before setupRecyclerView, because getAdapter captures whatever list
        // activityAreas holds on its first call; called earlier, the adapter would keep the
        // initial empty list.
        activityAreas = moduleData.getContent();
        rootView.findViewById(R.id.home_title_divider).setVisibility(View.GONE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.home_recycler_view);
        // With clipping off, items scroll through the 10dp left padding instead of being cut at
        // its edge, while the first item still starts indented.
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(DensityUtil.dp2px(10), 0, 0, 0);
        moduleProvider = this;
        HomeViewUtils.setupRecyclerView(recyclerView, this);

        // The RecyclerView is still wired up when the list is empty or null; only the module's
        // visibility changes.
        if (CollectionUtil.isEmpty(activityAreas)) {
            this.setVisibility(GONE);
        }
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // The adapter holds a reference to activityAreas rather than a copy made here, so it shows
        // the list that was current at its first call.
        if (adapter == null) {
            adapter = new ActivityAreaAdapter(R.layout.item_activity_area, activityAreas);
        }
        return adapter;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(getContext());
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
        }
        return layoutManager;
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        if (itemDecoration == null) {
            // Each item gets half the spacing on both sides, so neighbours end up a full spacing
            // apart. For example, if dp2px(10) gives 30 px, each side gets 15 px and the gap
            // between two cards is 30 px.
            itemDecoration = new SpaceItemDecoration(DensityUtil.dp2px(10));
        }
        return itemDecoration;
    }

    @Override
    public void updateSkin(SkinTheme skinTheme) {

    }

    @Override
    public boolean isScrollable() {
        return true;
    }

    private static class SpaceItemDecoration extends RecyclerView.ItemDecoration{

        private final int spacing;

        public SpaceItemDecoration(int spacing){
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
            // Integer division drops an odd pixel: a spacing of 31 px gives 15 px per side, so
            // neighbours sit 30 px apart.
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
        }
    }
}
