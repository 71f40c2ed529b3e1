package com.elveza.emlive.user.presenter.impl;

import com.elveza.emlive.sdk.user.UserSession;
import com.elveza.emlive.sdk.user.model.User;
import com.elveza.emlive.user.presenter.UserPresenter;
import com.elveza.emlive.user.view.UserView;

/**
 * Tells the screen about the user who has just signed in (the account's uid is the token).
 */
public class UserPresenterImpl implements UserPresenter {

    private UserView view;

    public UserPresenterImpl(UserView view) {
        this.view = view;
    }

    @Override
    public void loginWithToken(String token) {
        User user = UserSession.getUser();
        if (view != null && user != null && user.getId().equals(token)) {
            view.onUserUpdated(user);
        }
    }

    @Override
    public void release() {
        view = null;
    }
}
