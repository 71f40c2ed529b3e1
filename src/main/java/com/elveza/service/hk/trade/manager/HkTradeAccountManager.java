package com.elveza.service.hk.trade.manager;

import android.text.TextUtils;

import com.elveza.android.util.AppContext;
import com.elveza.service.hk.trade.bean.HkUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The HK/US trade accounts logged in during this run, at most five, one of them current; each
 * account's quick-login key is kept with it.
 */
public class HkTradeAccountManager {

    private static final HkTradeAccountManager INSTANCE = new HkTradeAccountManager();
    private final LinkedHashMap<String, HkUser> users = new LinkedHashMap<String, HkUser>();
    private String currentFundId;

    public static HkTradeAccountManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addUser(HkUser user) {
        if (user == null || user.getKey() == null) {
            return;
        }
        users.remove(user.getKey());
        if (users.size() == 5) {
            users.remove(users.keySet().iterator().next());
        }
        users.put(user.getKey(), user);
        HkTradeLocalManager.saveFundNumber(AppContext.getContext(), user.getKhmc(), user.getKey());
    }

    public synchronized void setCurrentFundId(String fundId) {
        this.currentFundId = fundId;
    }

    public synchronized String getCurrentFundId() {
        return currentFundId;
    }

    /** The current account, or an empty one when none is. */
    public synchronized HkUser getUser() {
        HkUser user = currentFundId == null ? null : users.get(currentFundId);
        return user != null ? user : new HkUser();
    }

    public synchronized HkUser getCurrentUser(String fundId) {
        return users.get(fundId);
    }

    public synchronized LinkedHashMap<String, HkUser> getUserHashMap() {
        return users;
    }

    public synchronized ArrayList<HkUser> fetchCacheDataForPopWin() {
        return new ArrayList<HkUser>(users.values());
    }

    /** Whether the current account is logged in. */
    public synchronized boolean isUserAvailable() {
        HkUser user = currentFundId == null ? null : users.get(currentFundId);
        return user != null && user.getLoginStatus() && !user.getLoginTimeoutStatus();
    }

    public synchronized boolean isLogin(String fundId) {
        HkUser user = users.get(fundId);
        return user != null && user.getLoginStatus();
    }

    public synchronized String getQuKey(String fundId) {
        HkUser user = users.get(fundId);
        return user == null ? "" : user.getmQuKey();
    }

    public synchronized void closeQuickLogin(HkUser user) {
        if (user != null) {
            user.setmQuickLogin(false);
            user.setmQuKey("");
        }
    }

    public synchronized void loginOutFunc(String fundId) {
        HkUser user = users.get(fundId);
        if (user != null) {
            user.setLoginStatus(false);
        }
    }

    public synchronized void loginOutAllFunc() {
        for (HkUser user : users.values()) {
            user.setLoginStatus(false);
        }
    }

    public synchronized void removeFunc(String fundId) {
        users.remove(fundId);
        if (TextUtils.equals(fundId, currentFundId)) {
            currentFundId = users.isEmpty() ? null : users.keySet().iterator().next();
        }
    }

    /** The accounts to switch between (all kept, in the order they signed in). */
    public synchronized LinkedHashMap<String, HkUser> filterMapForViewPager() {
        return new LinkedHashMap<String, HkUser>(users);
    }

    public synchronized boolean isLoginTimeout(String fundId) {
        HkUser user = users.get(fundId);
        return user != null && user.getLoginTimeoutStatus();
    }

    /** Marks the current account's session timed out (it may sign in again silently). */
    public synchronized void loginTimeoutCurrentFunc() {
        HkUser user = currentFundId == null ? null : users.get(currentFundId);
        if (user != null) {
            user.setLoginTimeoutStatus(true);
        }
    }

    /** Whether some account is still signed in. */
    public synchronized boolean isCurrentHasLoginUser() {
        for (HkUser user : users.values()) {
            if (user.getLoginStatus() && !user.getLoginTimeoutStatus()) {
                return true;
            }
        }
        return false;
    }

    /** Makes another account that is signed in current (none when there is none). */
    public synchronized void switchToNewUser() {
        String next = null;
        for (HkUser user : users.values()) {
            if (user.getLoginStatus() && !user.getLoginTimeoutStatus()) {
                next = user.getKey();
                if (!TextUtils.equals(next, currentFundId)) {
                    break;
                }
            }
        }
        currentFundId = next;
    }

    /** Whether the current account may trade HK shares on margin. */
    public synchronized boolean isHkRzrqAccount() {
        return "1".equals(getUser().getGgkrz());
    }

    /** Whether the current account may trade US shares on margin. */
    public synchronized boolean isUSARzrqAccount() {
        return "1".equals(getUser().getMgkrz());
    }
}
