package com.elveza.android.common.presenter;

import com.elveza.android.common.view.LoginView;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.common.UserInfo;

/**
 * The login presenter of the account list: a chosen account that has to give its password again
 * goes to {@link #onPasswordLoginRequired}, and one more account goes to the login page.
 */
public class LoginPresenterImpl extends TradeLoginPresenter {

    public LoginPresenterImpl(LoginView view) {
        super(view);
    }

    @Override
    public void onUserSelected(User user) {
        if (user != null && !UserInfo.getInstance().isLogin(user.getKey())
                && !UserInfo.getInstance().isLoginTimeout(user.getKey())) {
            onPasswordLoginRequired(user.getKey(), null);
        } else {
            super.onUserSelected(user);
        }
    }

    @Override
    public void addUser() {
        view.goToLogin();
    }

    /** The account has to log in with its password; the message says why, when there is one. */
    public void onPasswordLoginRequired(String funcId, String msg) {
        view.goToPasswordLogin(funcId);
    }
}
