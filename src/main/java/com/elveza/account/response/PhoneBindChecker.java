package com.elveza.account.response;

import android.content.Context;
import android.content.SharedPreferences;

import com.elveza.account.AccountCache;
import com.elveza.account.AccountManager;
import com.elveza.account.bean.User;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.Md5Util;

import org.json.JSONObject;

/**
 * The saved sign-in of the passport account: the account name and password the user chose to
 * keep (the password as its MD5), how the user signed in, and the user
 * profile read from a passport answer's "Data".
 */
public final class PhoneBindChecker {

    private static final String PREFS = "passport_login";

    private PhoneBindChecker() {
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Loads the saved account and the cached user at start. */
    public static void init() {
        check();
        AccountCache.load();
    }

    /** Puts the saved sign-in name and password into the current user. */
    public static void check() {
        SharedPreferences p = prefs();
        User u = AccountManager.currentUser;
        u.setUserName(p.getString("account", ""));
        u.setUserPswd(p.getString("password", ""));
        u.setSaveMd5Pswd(p.getBoolean("md5", false));
    }

    public static String getUid() {
        return AccountManager.currentUser.getUID();
    }

    /** The password to send: the saved MD5 as it is, a plain password hashed. */
    public static String getLoginPassword(String password, boolean isMd5) {
        if (password == null || password.isEmpty()) {
            return password;
        }
        return isMd5 ? password : Md5Util.getMd5(password);
    }

    /** Saves the account name and the password's MD5 (or forgets them when save is false). */
    public static void saveAccount(String account, String password, boolean save) {
        boolean md5 = AccountManager.currentUser.isSaveMd5Pswd() && password != null && password.equals(AccountManager.currentUser.getUserPswd());
        prefs().edit().putString("account", save ? account : "")
                .putString("password", save ? getLoginPassword(password, md5) : "")
                .putBoolean("md5", save).apply();
        check();
    }

    /** Saves an account whose password the passport has checked, keeping the password's MD5. */
    public static void saveCheckedAccount(String account, String password) {
        prefs().edit().putString("account", account).putString("password", getLoginPassword(password, false))
                .putBoolean("md5", true).apply();
        check();
    }

    /** After a password reset by phone: the phone becomes the saved account, the password is forgotten. */
    public static void saveResetAccount(String phone, boolean save) {
        prefs().edit().putString("account", save ? phone : "").putString("password", "").apply();
        check();
    }

    /** "eastmoney" for the passport's own sign-in; a third party's name otherwise. */
    public static void saveLoginType(String type) {
        prefs().edit().putString("loginType", type).apply();
    }

    public static String getLoginType() {
        return prefs().getString("loginType", "");
    }

    /** Only accounts signed in with a passport password can change it. */
    public static boolean canModifyPassword() {
        return "eastmoney".equals(getLoginType());
    }

    /**
     * Reads the user profile from a passport answer's "Data" into the current user and keeps it;
     * false when there is no user id in it.
     */
    public static boolean parseUserInfo(JSONObject data) {
        if (data == null || data.optString("UID").isEmpty()) {
            return false;
        }
        User u = AccountManager.currentUser;
        u.setUID(data.optString("UID"));
        u.setPI(data.optString("PI", u.getPI()));
        u.setCToken(data.optString("CToken", u.getCToken()));
        u.setUToken(data.optString("UToken", u.getUToken()));
        u.setNickName(data.optString("NickName", u.getNickName()));
        u.setCID(data.optString("CID", u.getCID()));
        u.setC1(data.optString("C1", u.getC1()));
        u.setC2(data.optString("C2", u.getC2()));
        u.setSSO(data.optString("SSO", u.getSSO()));
        u.setuMobPhone(data.optString("UMobPhone", u.getuMobPhone()));
        u.setuMobPhoneActed(data.optBoolean("UMobPhoneActed", u.bindPhoneState()));
        u.setIntro(data.optString("Intro", u.getIntro()));
        u.setvType(data.optString("VType", ""));
        u.setvTypeStatus(data.optString("VTypeStatus", u.getvTypeStatus()));
        u.setNonRealNameUser(data.optBoolean("IsNonRealNameUser", u.isNonRealNameUser()));
        u.setBanned(data.optBoolean("IsBanned", false));
        AccountManager.setLoginFlag(true);
        AccountCache.save();
        return true;
    }
}
