package com.elveza.android.gubainfo.adapter;

import com.elveza.common.refresh.RefreshListener;
import com.elveza.common.refresh.RefreshParent;

import java.lang.ref.WeakReference;

/**
 * The user home page as its pages' refresh parent, held weakly: a page kept after its screen was
 * closed does not keep the screen, and tells nobody.
 */
public class UserHomeParentWrap implements RefreshParent {

    private final WeakReference<RefreshParent> parent;

    public UserHomeParentWrap(RefreshParent parent) {
        this.parent = new WeakReference<>(parent);
    }

    @Override
    public void onRefreshCompleted(RefreshListener child, boolean isSuccess) {
        RefreshParent p = parent.get();
        if (p != null) {
            p.onRefreshCompleted(child, isSuccess);
        }
    }
}
