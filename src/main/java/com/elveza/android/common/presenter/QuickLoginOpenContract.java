package com.elveza.android.common.presenter;

import com.elveza.android.common.view.QuickLoginOpenView;

/**
 * Opens quick login for an account: its password and how long a quick login lasts.
 */
public interface QuickLoginOpenContract {
    void setView(QuickLoginOpenView view);

    default void quickLogin(String userId, String password, String timeout) {
    }

    default void requestQuickLogin(String userId, String password, String timeout) {
        quickLogin(userId, password, timeout);
    }

    default void unregisterEvents() {
    }
}
