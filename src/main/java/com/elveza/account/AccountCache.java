/*
 * Copies the signed-in user between the shared AccountManager.currentUser object and a private
 * preferences file, one key per field. save writes fourteen entries in a single edit, load reads
 * the same keys back into that same object, and clear empties both the file and the in-memory
 * user. Key names in save and load must match, or a field is lost across a restart.
 */
package com.elveza.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.elveza.account.bean.User;
import com.elveza.android.util.AppContext;

/**
 * Keeps the signed-in user's ids, tokens and profile across starts (app preferences):
 * {@link #save()} after a sign-in, {@link #load()} at start, {@link #clear()} at sign-out.
 */
public final class AccountCache {

    private static final String PREFS = "account_cache";

    private AccountCache() {
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void save() {
        User u = AccountManager.currentUser;
        // apply writes asynchronously. UMobPhoneActed stores bindPhoneState(), not the raw flag,
        // so a confirmed flag with an empty phone is saved as false.
        prefs().edit()
                .putString("UID", u.getUID()).putString("PI", u.getPI())
                .putString("CToken", u.getCToken()).putString("UToken", u.getUToken())
                .putString("UserName", u.getUserName()).putString("NickName", u.getNickName())
                .putString("CID", u.getCID()).putString("C1", u.getC1()).putString("C2", u.getC2())
                .putString("UMobPhone", u.getuMobPhone()).putBoolean("UMobPhoneActed", u.bindPhoneState())
                .putString("Intro", u.getIntro()).putString("VTypeStatus", u.getvTypeStatus())
                .putBoolean("NonRealName", u.isNonRealNameUser())
                .apply();
    }

    public static void load() {
        SharedPreferences p = prefs();
        User u = AccountManager.currentUser;
        u.setUID(p.getString("UID", ""));
        u.setPI(p.getString("PI", ""));
        u.setCToken(p.getString("CToken", ""));
        u.setUToken(p.getString("UToken", ""));
        // The default is the name already in the user, so a sign-in name put there by
        // PhoneBindChecker.check survives when no UserName entry exists.
        u.setUserName(p.getString("UserName", u.getUserName()));
        u.setNickName(p.getString("NickName", ""));
        u.setCID(p.getString("CID", ""));
        u.setC1(p.getString("C1", ""));
        u.setC2(p.getString("C2", ""));
        u.setuMobPhone(p.getString("UMobPhone", ""));
        u.setuMobPhoneActed(p.getBoolean("UMobPhoneActed", false));
        u.setIntro(p.getString("Intro", ""));
        u.setvTypeStatus(p.getString("VTypeStatus", ""));
        u.setNonRealNameUser(p.getBoolean("NonRealName", false));
    }

    /** Forgets the signed-in user (the saved sign-in name stays). */
    public static void clear() {
        prefs().edit().clear().apply();
        // User.clear leaves the sign-in name, password and md5 flag in memory.
        AccountManager.currentUser.clear();
    }
}
