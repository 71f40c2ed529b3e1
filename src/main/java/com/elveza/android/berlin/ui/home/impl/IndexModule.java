/*
 * Shows the home icons from HomeModuleManager as a five-column grid. Each cell has an image and a
 * title, and a tap logs the item's label and opens its jump URL. The module is its own
 * ModuleProvider: initViews hands itself to HomeViewUtils, which then asks it for the adapter,
 * layout manager and item decoration. Each of these is built lazily on first request and cached in
 * a field, so later requests get the same instance. updateSkin only rebinds the rows of an adapter
 * that already exists.
 */
package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.berlin.R;
import com.elveza.android.berlin.ui.home.BaseHomeModule;
import com.elveza.android.berlin.ui.home.HomeModuleManager;
import com.elveza.android.berlin.ui.home.HomeViewUtils;
import com.elveza.android.berlin.ui.home.adapter.HomeItemAdapter;
import com.elveza.android.berlin.ui.home.decoration.GridSpacingDecoration;
import com.elveza.android.berlin.ui.home.provider.ModuleProvider;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.util.BitmapUtils;
import com.elveza.android.util.JumpUtil;
import com.elveza.home.bean.HomePageData;

import java.util.List;

import skin.lib.SkinTheme;

/**
 * The home page's function icons (the user's saved choice, else the configured index): a grid
 * of icons with titles; a tap opens the function.
 */
public class IndexModule extends BaseHomeModule<Object> implements ModuleProvider {

    /**
     * The column count. Both the GridLayoutManager and the GridSpacingDecoration take it, so the
     * spacing matches the columns.
     */
    private static final int SPAN = 5;

    private List<HomePageData> icons;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private GridSpacingDecoration decoration;

    public IndexModule(Context context) {
        super(context, null);
    }

    @Override
    protected View createView() {
        return inflate(getContext(), R.layout.view_home_sub_module, this);
    }

    @Override
    public void initViews() {
        icons = HomeModuleManager.getInstance().getHomeIcons(null, null);
        // With no icons the module hides before anything is wired to the RecyclerView.
        if (icons.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.home_recycler_view);
        moduleProvider = this;
        HomeViewUtils.setupRecyclerView(recyclerView, this);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        if (adapter == null) {
            adapter = new HomeItemAdapter<HomePageData>(R.layout.item_home_help, icons) {
                @Override
                protected void bind(View itemView, final HomePageData item, int position) {
                    BitmapUtils.displayImage(item.getIconUrl(), (ImageView) itemView.findViewById(R.id.help_icon));
                    ((TextView) itemView.findViewById(R.id.help_title)).setText(item.getTitle());
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EMLogEvent.w(v, item.getLabel());
                            JumpUtil.openUrl(v.getContext(), item.jumpUrl());
                        }
                    });
                }
            };
        }
        return adapter;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(getContext(), SPAN);
        }
        return layoutManager;
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        if (decoration == null) {
            // With 5 columns and a spacing of, say, 18 px, column 0 gets left 18 and right 3, and
            // column 1 gets left 15 and right 7. The gap between them is then 3 + 15 = 18 px.
            decoration = new GridSpacingDecoration(getContext(), SPAN);
        }
        return decoration;
    }

    @Override
    public void updateSkin(SkinTheme skinTheme) {
        if (adapter != null) {
            // Rebinding every row re-runs bind, so titles and icons redraw under the new skin.
            adapter.notifyDataSetChanged();
        }
    }
}
