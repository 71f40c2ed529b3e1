package com.elveza.account;

import com.elveza.account.response.ResponseHelper;

/** The account's background sign-in. */
public class AccountService {

    private static final AccountService instance = new AccountService();

    public static AccountService getInstance() {
        return instance;
    }

    /** Signs the saved account in again (refreshing its token, or by its PI). */
    public void autoLogin() {
        ResponseHelper.refreshLoginState();
    }
}
