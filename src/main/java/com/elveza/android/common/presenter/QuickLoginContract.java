package com.elveza.android.common.presenter;

import com.elveza.android.common.view.QuickLoginView;

/**
 * Logs an account in (or unlocks it) with its quick-login key.
 */
public interface QuickLoginContract {
    void setView(QuickLoginView view);

    default void startQuickLogin(String userId) {
    }

    default void unlockQuickLogin(String userId) {
        startQuickLogin(userId);
    }

    default void unregisterEvents() {
    }

    default void unregister() {
        unregisterEvents();
    }
}
