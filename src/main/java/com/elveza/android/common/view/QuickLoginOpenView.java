package com.elveza.android.common.view;

/**
 * A screen opening quick login for an account.
 */
public interface QuickLoginOpenView {
    void showProgress();

    void onLoginSuccess();

    void onLoginError();

    void showLoginFailed(String message);

    default void onOpenSuccess() {
        onLoginSuccess();
    }

    default void onOpenFailed(String message) {
        showLoginFailed(message);
    }
}
