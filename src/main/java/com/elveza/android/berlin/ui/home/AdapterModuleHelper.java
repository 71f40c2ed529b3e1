/*
 * Provides a reusable ModuleProvider for modules that only bring their own adapter. It hands back
 * the given adapter unchanged and creates a vertical LinearLayoutManager and a ModuleDivider the
 * first time each is asked for. Skin updates reach only the divider, and only once it exists.
 */
package com.elveza.android.berlin.ui.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elveza.android.berlin.ui.home.decoration.ModuleDivider;
import com.elveza.android.berlin.ui.home.provider.ModuleProvider;

import skin.lib.SkinTheme;

/**
 * The type parameter lets callers such as AnalyticModule keep their concrete adapter type in the
 * protected field.
 */
public class AdapterModuleHelper<T extends RecyclerView.Adapter> implements ModuleProvider {
    private Context context;
    protected T adapter;
    protected LinearLayoutManager layoutManager;
    protected ModuleDivider itemDecoration;

    public AdapterModuleHelper(@NonNull final Context context, @NonNull final T adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        // Created once and cached, so every call returns the same manager; a RecyclerView can be
        // attached to only one layout manager.
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }
        return layoutManager;
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        if (itemDecoration == null) {
            // Cached like the layout manager, so asking again never yields a second divider that
            // would be drawn twice.
            itemDecoration = new ModuleDivider(context, 1);
        }
        return itemDecoration;
    }

    @Override
    public void updateSkin(SkinTheme skinTheme) {
        // A divider that was never requested needs no repaint, so the null check also covers a
        // skin change before setup.
        if (itemDecoration != null) {
            itemDecoration.refreshSkin();
        }
    }
}
