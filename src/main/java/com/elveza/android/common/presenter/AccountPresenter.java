package com.elveza.android.common.presenter;

/**
 * Keeps a page told about the current account's (credit) information.
 */
public interface AccountPresenter {
    void requestCreditInfo();

    void onStop();

    default void attachView(Object view) {
    }

    default void queryCreditInfo() {
        requestCreditInfo();
    }

    default void detachView() {
        onStop();
    }
}
