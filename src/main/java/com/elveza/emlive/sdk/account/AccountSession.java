package com.elveza.emlive.sdk.account;

import com.elveza.emlive.sdk.account.model.Account;
import com.elveza.emlive.sdk.im.ImSession;
import com.elveza.emlive.sdk.user.UserSession;
import com.elveza.emlive.sdk.user.model.User;
import com.langke.android.util.account.AccountUtil;

/**
 * The live account signed in for this run of the app; signing in also sets the user and the IM
 * credentials that the room uses.
 */
public final class AccountSession {

    private static Account account;

    private AccountSession() {
    }

    public static boolean isLoggedIn() {
        return account != null;
    }

    public static Account getAccount() {
        return account;
    }

    public static void login(Account newAccount) {
        account = newAccount;
        AccountUtil.setUid(newAccount.getUid());
        UserSession.setUser(new User(newAccount.getUid(), newAccount.getDisplayName(), newAccount.getLevel(),
                newAccount.getCoin(), newAccount.getAvatarUrl()));
        ImSession.set(newAccount.getImUserId(), newAccount.getImUserSign());
    }

    /** Forgets the account (the room goes on as a guest). */
    public static void logout() {
        account = null;
        AccountUtil.setUid(null);
        UserSession.setUser(null);
        ImSession.set(null, null);
    }
}
