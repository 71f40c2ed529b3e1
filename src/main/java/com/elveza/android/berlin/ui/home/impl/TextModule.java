/*
 * Shows function items as text cells in a grid of spanCount (3) columns, and the module is its own
 * ModuleProvider. The items come from the constructor. initViews hides the module when there are
 * fewer than three items, and otherwise drops trailing items so that every row is full. The click
 * listener and text gravity are read when initViews builds the adapter, so their setters take
 * effect only when called before that.
 */
package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.elveza.android.berlin.R;
import com.elveza.android.berlin.ui.home.BaseHomeModule;
import com.elveza.android.berlin.ui.home.HomeViewUtils;
import com.elveza.android.berlin.ui.home.decoration.GridDivider;
import com.elveza.android.berlin.ui.home.adapter.TextAdapter;
import com.elveza.android.berlin.ui.home.provider.ModuleProvider;
import com.elveza.android.util.DensityUtil;
import com.elveza.home.bean.HomeModuleData;
import com.elveza.home.model.FunctionItem;

import java.util.List;

import skin.lib.SkinTheme;

/**
 * 文本模块
 */
public class TextModule extends BaseHomeModule<HomeModuleData> implements ModuleProvider {

    private int spanCount = 3;
    private RecyclerView.LayoutManager layoutManager;
    private GridDivider itemDecoration;
    @Nullable
    private TextAdapter adapter;
    private int margin;
    private int textColor;
    private boolean showPlaceholder;
    private TextAdapter.OnTextClickListener<FunctionItem> clickListener;
    private int textGravity = Gravity.CENTER;
    private List<FunctionItem> items;

    public TextModule(Context context, @NonNull HomeModuleData data, List<FunctionItem> items) {
        super(context, data);
        this.items = items;
    }

    @Override
    public void onSkinChanged(SkinTheme skinTheme) {
        super.onSkinChanged(skinTheme);
        // adapter is null when initViews hid the module.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View createView() {
        return View.inflate(getContext(), R.layout.view_home_sub_module, this);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(getContext(), spanCount);
        }
        return layoutManager;
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        if (itemDecoration == null) {
            // 5dp dividers sized to the same span count as the layout manager.
            itemDecoration = new GridDivider(getContext(), spanCount, DensityUtil.dp2px(getContext(), 5.0f));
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
    public void initViews() {
        if (showPlaceholder) {
            addView(HomeViewUtils.createDivider(getContext()), 0);
        }
        // For example, 2 items hide the module, while 7 items keep the first 6, since 7 % 3 leaves
        // a remainder of 1.
        if (items == null || items.size() < spanCount) {
            setVisibility(GONE);
            return;
        } else {
            int remainder = items.size() % spanCount;
            if (remainder != 0) {
                //截取掉无法形成spanCount的部分数据
                items = items.subList(0, items.size() - remainder);
            }
        }
        // The text colour and gravity are fixed into the adapter here; later calls to
        // setTextGravity do not reach it.
        adapter = new TextAdapter<>(R.layout.item_home_text, items, textColor, textGravity);
        if (clickListener != null) {
            adapter.setOnTextClickListener(clickListener);
        }
        margin = DensityUtil.dp2px(getContext(), 10.0f);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.home_recycler_view);
        moduleProvider = this;
        HomeViewUtils.setupRecyclerView(recyclerView, moduleProvider);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        // 10dp margins on both sides of the list.
        layoutParams.setMargins(margin, 0, margin, 0);
        recyclerView.setLayoutParams(layoutParams);

    }

    public void setOnTextClickedListener(TextAdapter.OnTextClickListener<FunctionItem> listener) {
        this.clickListener = listener;
    }

    public void setTextGravity(int textGravity) {
        this.textGravity = textGravity;
    }
}
