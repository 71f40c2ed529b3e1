package com.elveza.plugin.factory;

import android.view.View;

import com.elveza.home.bean.PlusPopWindowConfigItem;

/** A tap on an entry of an {@link com.elveza.android.util.ActionMenu}. */
public interface ActionMenuItemListener {
    void onItemClick(View view, PlusPopWindowConfigItem item, int position);
}
