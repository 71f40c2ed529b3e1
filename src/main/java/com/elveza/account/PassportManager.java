package com.elveza.account;

import com.elveza.account.api.AccountApi;

/** Reads the signed-in user's profile from the passport again (after a web page changed it). */
public class PassportManager {

    private static final PassportManager instance = new PassportManager();

    public static PassportManager getInstance() {
        return instance;
    }

    public void refresh() {
        if (AccountManager.isLogin()) {
            AccountApi.getInstance().requestUserInfo(AccountManager.AccountInfo.getCToken(), AccountManager.AccountInfo.getUToken(), AccountManager.AccountInfo.getPI());
        }
    }
}
