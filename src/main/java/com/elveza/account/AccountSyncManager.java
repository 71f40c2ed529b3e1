package com.elveza.account;

/**
 * Brings the signed-in user's synced data up to date: marks the account so that the screens that
 * show its data load it again.
 */
public class AccountSyncManager {

    private static final AccountSyncManager INSTANCE = new AccountSyncManager();

    public static AccountSyncManager getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        if (AccountManager.isLogin()) {
            AccountManager.setNeedRefresh(true);
        }
    }
}
