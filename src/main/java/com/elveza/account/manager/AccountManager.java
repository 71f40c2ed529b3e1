/*
 * A stateless singleton that hands each sign-in call unchanged to AccountApi and returns its
 * HttpRequest. Answers arrive later as AccountEvents of types 1007, 1009, 1008 and 1010. It is a
 * different class from com.elveza.account.AccountManager.
 */
package com.elveza.account.manager;

import com.elveza.account.api.AccountApi;
import com.elveza.android.network.connect.HttpRequest;

/** Signs the saved account in again: by its tokens, its PI or its password. */
public class AccountManager {

    private static final AccountManager instance = new AccountManager();

    public static AccountManager getInstance() {
        return instance;
    }

    public HttpRequest refreshToken(String uid, String cToken, String uToken) {
        return AccountApi.getInstance().refreshToken(uid, cToken, uToken);
    }

    public HttpRequest loginWithPi(String pi) {
        return AccountApi.getInstance().loginWithPi(pi);
    }

    /**
     * Only checks the password (type 1008); it does not sign in.
     */
    public HttpRequest verifyPassword(String userName, String password) {
        return AccountApi.getInstance().verifyPassword(userName, password);
    }

    public HttpRequest loginWithPassword(String userName, String password, String c1, String c2) {
        return AccountApi.getInstance().loginWithPassword(userName, password, c1, c2);
    }
}
