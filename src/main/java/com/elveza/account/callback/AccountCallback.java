package com.elveza.account.callback;

/** How a sign-in ended: success, a failure with the passport's message, or no network. */
public interface AccountCallback {

    void success();

    void fail(String message, String apiContext);

    void dealNetworkError();
}
