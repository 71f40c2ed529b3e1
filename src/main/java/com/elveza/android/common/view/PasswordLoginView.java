package com.elveza.android.common.view;

/**
 * A screen waiting for a password login. Screens take the outcome by the names they know: the
 * login entry as onLogin*, the trade frame as onRequest*; the presenter's calls come last.
 */
public interface PasswordLoginView {
    void showLoading();

    default void hideLoading() {
    }

    default String getInputPassword() {
        return "";
    }

    default void onDataReady(String content, String funcId) {
    }

    default void onLoginSuccess(String content, String funcId) {
        onLoginCompleted();
    }

    default void onLoginCompleted() {
    }

    default void onLoginCanceled() {
    }

    default void onLoginFailed(String content) {
    }

    default void onRequestComplete() {
        hideLoading();
        onLoginCompleted();
    }

    default void onRequestCancel() {
        hideLoading();
        onLoginCanceled();
    }

    default void onRequestError(String msg) {
        hideLoading();
        onLoginFailed(msg);
    }

    default void onRequestFailed(String msg) {
        hideLoading();
        onLoginFailed(msg);
    }

    default void onRequestTimeout(String msg) {
        hideLoading();
        onLoginFailed(msg);
    }

    default void showProgress() {
        showLoading();
    }

    default String getVerCodeText() {
        return "";
    }

    default void onLoginSuccess() {
        onRequestComplete();
    }

    default void onLoginError() {
        onRequestError(null);
    }

    default void onPasswordError() {
    }

    default void refreshView() {
    }

    default void showLoginFailed(String message) {
        onRequestFailed(message);
    }
}
