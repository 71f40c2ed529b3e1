/*
 * Callbacks for showing a loading indicator, a login result and a toast.
 */
package com.elveza.emlive.live.view;

public interface LoadingView2 {
    /**
     * 显示加载框
     */
    void showLoading();

    void onLoginResult(boolean result, String msg);

    void showToast(String json);
}
