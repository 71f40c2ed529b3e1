package com.elveza.android.common.view;

/**
 * A screen where a saved trade account is chosen and logged in. The second group of methods is
 * what the login presenters call; each stands for a method of the first group.
 */
public interface LoginView {
    void showProgress();

    void hideProgress();

    void onLoginComplete();

    void onLoginFailed(String tip);

    void onNetworkError();

    void goToLogin();

    void goToPasswordLogin(String funcId);

    void resetVerCode();

    String getVerCodeText();

    default void dismiss() {
        hideProgress();
    }

    default void refreshView() {
        onLoginComplete();
    }

    default void onLoginSuccess() {
        onLoginComplete();
    }

    default void onLoginError() {
        onNetworkError();
    }

    default void showLoginFailed(String message) {
        onLoginFailed(message);
    }

    default void onPasswordError() {
        resetVerCode();
    }

    default void requestPassword(String funcId) {
        goToPasswordLogin(funcId);
    }

    // As the HK login presenter says them.
    default void onLoginStart() {
        showProgress();
    }

    default void showLoading() {
        showProgress();
    }

    default void onLoginCancel() {
        hideProgress();
    }

    default void onAccountChanged() {
        refreshView();
    }

    default void startLogin(String funcId) {
        goToPasswordLogin(funcId);
    }

    default void onLoginCompleted() {
        onLoginComplete();
    }

    default void hideLoading() {
        hideProgress();
    }

    default void showErrorMessage(String message) {
        onLoginFailed(message);
    }

    default void refreshVerCode() {
        resetVerCode();
    }
}
