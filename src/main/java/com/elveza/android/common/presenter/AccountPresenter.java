package com.elveza.android.common.presenter;

/**
 * Keeps a page told about the current account's (credit) information.
 */
public interface AccountPresenter extends ICreditInfoPresenter {
}
