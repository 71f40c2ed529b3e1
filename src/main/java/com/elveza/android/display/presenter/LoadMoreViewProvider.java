package com.elveza.android.display.presenter;

import android.view.View;

import com.elveza.android.ui.ptrlayout.EMPtrLayout;

/**
 * Finds a paged page's list, loading view and pull-to-refresh layout in its view tree.
 */
public class LoadMoreViewProvider extends PlainViewProvider implements PtrViewProvider {

    public LoadMoreViewProvider(View view) {
        super(view);
    }

    @Override
    public EMPtrLayout getPtrLayout() {
        return find(view, EMPtrLayout.class);
    }
}
