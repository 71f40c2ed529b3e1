package com.elveza.account.request;

import com.elveza.account.api.AccountApi;
import com.elveza.android.network.connect.HttpRequest;

/** Account requests of the "me" page. */
public class AccountRequestManager {

    private static final AccountRequestManager instance = new AccountRequestManager();

    public static AccountRequestManager getInstance() {
        return instance;
    }

    /** Answered as event 1018 whose data tells whether the account has a bound phone. */
    public HttpRequest requestBindPhoneStatus() {
        return AccountApi.getInstance().requestAuthInfo();
    }
}
