package com.elveza.android.display.presenter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.display.ui.DsyLoadingView;

/**
 * Finds a page's list and loading view in its view tree (the first of each kind).
 */
public class PlainViewProvider implements PresenterEvent {

    protected final View view;

    public PlainViewProvider(View view) {
        this.view = view;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return find(view, RecyclerView.class);
    }

    @Override
    public DsyLoadingView getLoadingView() {
        return find(view, DsyLoadingView.class);
    }

    /** The view itself or its first descendant of the type, depth first; null when there is none. */
    static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
