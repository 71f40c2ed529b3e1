package com.elveza.android.common.view;

/**
 * A list panel (the credit revoke panel) told of the credit state query of its account presenter:
 * it loads, credit is open (the list is asked), it is not open for the user (nothing to list), the
 * server's messages.
 */
public interface ListStateView extends CreditInfoView {

    void onRequestSuccess();

    void onEmpty();

    void onErrorToast(String toast);

    void onEmptyWithMessage(String message);

    void onError(String error);

    @Override
    default void onCreditOpened() {
        onRequestSuccess();
    }

    @Override
    default void onUserCreditNotOpened() {
        onEmpty();
    }

    @Override
    default void onCreditNeedRelogin(String message) {
        onEmptyWithMessage(message);
    }

    @Override
    default void onCreditClosed(String message) {
        onErrorToast(message);
    }

    @Override
    default void onCreditError(String message) {
        onError(message);
    }
}
