package com.elveza.android.common.view;

/**
 * A screen doing a quick login (or unlocking it): progress, the account and message when the
 * server wants the password, success, or the failure.
 */
public interface QuickLoginView {
    void showProgress();

    void onLoginSuccess();

    void onLoginError();

    void onDataReady(String userId, String message);

    default void onUnlockSuccess() {
        onLoginSuccess();
    }

    default void onUnlockPending() {
    }

    default void onUnlockFailed(String account, String message) {
        onDataReady(account, message);
    }
}
