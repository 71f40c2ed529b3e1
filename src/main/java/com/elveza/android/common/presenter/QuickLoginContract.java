package com.elveza.android.common.presenter;

import com.elveza.android.common.view.QuickLoginView;

/**
 * Logs an account in (or unlocks it) with its quick-login key.
 */
public interface QuickLoginContract {
    void setView(QuickLoginView view);

    default void startQuickLogin(String userId) {
        unlockQuickLogin(userId);
    }

    /** The HK presenter's name of startQuickLogin. */
    default void unlockQuickLogin(String userId) {
    }

    default void unregisterEvents() {
    }

    default void unregister() {
        unregisterEvents();
    }
}
