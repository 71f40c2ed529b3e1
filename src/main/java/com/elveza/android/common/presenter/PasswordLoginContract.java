package com.elveza.android.common.presenter;

import com.elveza.android.common.view.PasswordLoginView;

/**
 * Logs an account in with its password.
 */
public interface PasswordLoginContract {
    void setView(PasswordLoginView view);

    void login(String username, String password);

    void unregister();
}
