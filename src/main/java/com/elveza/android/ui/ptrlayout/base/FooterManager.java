/*
 * Keeps a list of footers for one layout and forwards each show call, with its message, to all of
 * them in the order they were added. The footer view passed to each show method is not used; only
 * the registered callbacks change.
 */
package com.elveza.android.ui.ptrlayout.base;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the load-more states of one layout to the footers registered with it.
 */
public class FooterManager {

    private final List<PtrFooterCallback> callbacks = new ArrayList<>();

    /** Each layout keeps its own manager. */
    public static FooterManager getInstance() {
        // Returns a new manager on every call, so callers must keep the instance they register
        // footers with.
        return new FooterManager();
    }

    public static void addCallback(FooterManager manager, PtrFooterCallback callback) {
        // A null manager, a null callback, or one already in the list is ignored, so each footer
        // is told once per call.
        if (manager != null && callback != null && !manager.callbacks.contains(callback)) {
            manager.callbacks.add(callback);
        }
    }

    public static void removeCallback(FooterManager manager, Object callback) {
        if (manager != null) {
            // Removes by equality; an unknown or null callback leaves the list unchanged.
            manager.callbacks.remove(callback);
        }
    }

    public boolean isFooterEnabled() {
        // True as soon as one footer is registered.
        return !callbacks.isEmpty();
    }

    public void showLoading(View footer) {
        for (PtrFooterCallback callback : callbacks) {
            callback.onFooterLoading();
        }
    }

    public void showMessage(View footer, String msg) {
        for (PtrFooterCallback callback : callbacks) {
            callback.onFooterMessage(msg);
        }
    }

    public void showHint(View footer, String msg) {
        for (PtrFooterCallback callback : callbacks) {
            callback.onFooterHint(msg);
        }
    }

    public void showEnd(View footer, String msg) {
        for (PtrFooterCallback callback : callbacks) {
            callback.onFooterEnd(msg);
        }
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        for (PtrFooterCallback callback : callbacks) {
            callback.setOnRetryClickListener(listener);
        }
    }
}
