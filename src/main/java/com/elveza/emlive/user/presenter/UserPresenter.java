package com.elveza.emlive.user.presenter;

/**
 * The signed-in live user of a screen.
 */
public interface UserPresenter {

    void loginWithToken(String token);

    void release();
}
