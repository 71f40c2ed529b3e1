package com.elveza.android.common.view;

/**
 * A credit quick panel told of the credit state query of its account presenter, under the
 * panel's names: the query started, credit is open, it is not open for the user, the server's
 * message (credit closed), a warning (log in again), a failure on the way.
 */
public interface RequestView extends CreditInfoView {

    void onRequestStart();

    void onRequestSuccess();

    void onRequestComplete();

    void onRequestError(String errorMsg);

    void onRequestFailed(String errorMsg);

    void onRequestWarning(String warningMessage);

    @Override
    default void showCreditChecking() {
        onRequestStart();
    }

    @Override
    default void onCreditOpened() {
        onRequestSuccess();
    }

    @Override
    default void onUserCreditNotOpened() {
        onRequestComplete();
    }

    @Override
    default void onCreditNeedRelogin(String message) {
        onRequestWarning(message);
    }

    @Override
    default void onCreditClosed(String message) {
        onRequestError(message);
    }

    @Override
    default void onCreditError(String message) {
        onRequestFailed(message);
    }
}
