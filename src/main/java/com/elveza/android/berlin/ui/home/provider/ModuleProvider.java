/*
 * Supplies the adapter, layout manager and item decoration a module's RecyclerView is wired with,
 * and a skin refresh hook.
 */
package com.elveza.android.berlin.ui.home.provider;

import android.support.v7.widget.RecyclerView;

import skin.lib.SkinTheme;

/**
 * 版块，各种控件的提供者
 */
public interface ModuleProvider {

    RecyclerView.Adapter getAdapter();

    RecyclerView.LayoutManager getLayoutManager();

    RecyclerView.ItemDecoration getItemDecoration();

    void updateSkin(SkinTheme skinTheme);

}
