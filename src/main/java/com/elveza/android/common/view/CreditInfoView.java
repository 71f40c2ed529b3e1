package com.elveza.android.common.view;

/**
 * A page told of the credit (margin) state query of {@code CreditInfoPresenter}. The presenter's
 * calls reach each page's own names: the frame's ({@code showLoading}, {@code onCreditInfo...})
 * and the entry's ({@code onQuery...}); a page overrides the ones it has.
 */
public interface CreditInfoView {

    /** The query has started. */
    default void showCreditChecking() {
        showLoading();
        onQueryStart();
    }

    /** Credit is open for the user. */
    default void onCreditOpened() {
        onCreditInfoSuccess();
        onQuerySuccess();
    }

    /** Credit is open on the server, not for this user. */
    default void onUserCreditNotOpened() {
        onCreditNotOpened();
        onQueryFinished();
    }

    /** The session must log in again. */
    default void onCreditNeedRelogin(String message) {
        onCreditInfoFatalError(message);
        onQueryFailed(message);
    }

    /** Credit is closed, with the server's message. */
    default void onCreditClosed(String message) {
        onCreditInfoMessage(message);
        onQueryError(message);
    }

    /** The query failed on the way. */
    default void onCreditError(String message) {
        onCreditInfoFailed(message);
        onQueryException(message);
    }

    default void showLoading() {
    }

    default void onCreditInfoSuccess() {
    }

    default void onCreditNotOpened() {
    }

    default void onCreditInfoFatalError(String message) {
    }

    default void onCreditInfoMessage(String message) {
    }

    default void onCreditInfoFailed(String message) {
    }

    default void onQueryStart() {
    }

    default void onQuerySuccess() {
    }

    default void onQueryFinished() {
    }

    default void onQueryFailed(String message) {
    }

    default void onQueryError(String message) {
    }

    default void onQueryException(String message) {
    }
}
