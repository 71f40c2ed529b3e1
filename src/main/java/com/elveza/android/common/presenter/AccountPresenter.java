package com.elveza.android.common.presenter;

/**
 * Keeps a page told about the current account's (credit) information.
 */
public interface AccountPresenter extends ICreditInfoPresenter {

    /** Tells the list panel (the credit revoke panel) of the credit state query. */
    default void acceptsResponse(com.elveza.android.common.view.ListStateView view) {
        attachView(view);
    }
}
