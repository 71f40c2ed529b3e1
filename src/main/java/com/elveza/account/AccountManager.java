package com.elveza.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elveza.account.bean.User;
import com.elveza.android.util.AppContext;

/**
 * The passport account of the app's user: who is signed in ({@link #currentUser}, the same
 * object under the names accountInfo, user and account) and the account flags kept in the
 * app's preferences.
 */
public final class AccountManager {

    public static final User currentUser = com.elveza.account.AccountInfo.currentUser;
    public static final User accountInfo = currentUser;
    public static final User user = currentUser;
    public static final User account = currentUser;

    private static final String PREFS = "account_state";
    private static volatile boolean needRefresh;

    private AccountManager() {
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Signed in: a user id is known and the login flag is set. */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(currentUser.getUID()) && prefs().getBoolean("login", false);
    }

    public static boolean isLoggedIn() {
        return isLogin();
    }

    public static void setLoginFlag(boolean login) {
        prefs().edit().putBoolean("login", login).apply();
    }

    /** Whether the saved account signs in again by itself at start. */
    public static boolean isAutoLogin() {
        return isLogin() && !TextUtils.isEmpty(currentUser.getPI());
    }

    public static void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;
    }

    public static boolean isNeedRefresh() {
        return needRefresh;
    }

    public static boolean isBindTradeAccount() {
        return prefs().getBoolean("bindTrade_" + currentUser.getUID(), false);
    }

    public static void setBindTradeAccount(boolean bound) {
        prefs().edit().putBoolean("bindTrade_" + currentUser.getUID(), bound).apply();
    }

    public static boolean isAddV() {
        return prefs().getBoolean("addV_" + currentUser.getUID(), false);
    }

    public static void setAddVStatus(boolean addV) {
        prefs().edit().putBoolean("addV_" + currentUser.getUID(), addV).apply();
    }

    /** The mobile phone bound to the account; acted "1" when it is confirmed. */
    public static void bindPhone(String phone, String acted) {
        currentUser.setuMobPhone(phone == null ? "" : phone);
        currentUser.setuMobPhoneActed("1".equals(acted) || "true".equalsIgnoreCase(acted));
        AccountCache.save();
    }

    /** The signed-in user's ids and tokens, read statically. */
    public static final class AccountInfo {

        private AccountInfo() {
        }

        public static String getUID() {
            return currentUser.getUID();
        }

        public static void setUID(String uid) {
            currentUser.setUID(uid);
        }

        public static String getStockGroupId() {
            return currentUser.getStockGroupId();
        }

        public static String getPI() {
            return currentUser.getPI();
        }

        public static String getCToken() {
            return currentUser.getCToken();
        }

        public static String getUToken() {
            return currentUser.getUToken();
        }

        public static String getNickName() {
            return currentUser.getNickName();
        }

        public static String getuMobPhone() {
            return currentUser.getuMobPhone();
        }
    }
}
