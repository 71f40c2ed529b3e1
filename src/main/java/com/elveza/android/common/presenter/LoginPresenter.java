package com.elveza.android.common.presenter;

import com.elveza.service.trade.bean.User;

/**
 * Logs the saved trade accounts in and out. The account list calls the second group of methods;
 * each stands for one of the first.
 */
public interface LoginPresenter {
    void login(String username, String password, int sessionFlag);

    void onUserSelected(User user);

    void onUserRemoved(User user);

    void logoutCurrent();

    /** Logs every account out. */
    void initRsaPublicKey();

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
}
