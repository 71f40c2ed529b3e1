package com.elveza.android.common.presenter;

import com.elveza.service.trade.bean.User;

/**
 * Logs the saved trade accounts in and out. The account list calls the second group of methods;
 * each stands for one of the first.
 */
public interface LoginPresenter {
    void login(String username, String password, int sessionFlag);

    default void onUserSelected(User user) {
        switchToUser(user);
    }

    default void onUserRemoved(User user) {
        removeUser(user);
    }

    default void logoutCurrent() {
    }

    /** Logs every account out. */
    default void initRsaPublicKey() {
    }

    void onCancel();

    default void selectUser(User user) {
        onUserSelected(user);
    }

    default void deleteUser(User user) {
        onUserRemoved(user);
    }

    default void logoutAll() {
        initRsaPublicKey();
    }

    /** Logs one more account in. */
    default void addUser() {
    }

    // As the HK login presenter says them.
    default void switchToUser(User user) {
    }

    default void removeUser(User user) {
    }

    /** Goes on to another account when the current one is gone. */
    default void refresh() {
    }

    default void unregisterEvents() {
    }

    default void destroy() {
        unregisterEvents();
    }
}
