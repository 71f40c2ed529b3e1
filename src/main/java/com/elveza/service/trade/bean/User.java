/*
 * Keeps one logged-in account's state as mutable fields behind plain accessors, none of which
 * validate input. TradeRule takes the current user from UserInfo and reads its holder list to find
 * holder accounts by market and to check rights. When a credit holder account is asked for, it
 * reads the credit list first. Unset references stay null, flags false and numbers 0, so code that
 * reads before these are filled gets those defaults.
 */
package com.elveza.service.trade.bean;

import java.util.List;

/**
 * A trade account as the app keeps it after login: identity, session, holder accounts and quick-
 * login state.
 */
public class User implements java.io.Serializable {

    private String userId;
    private String key;
    private String password;
    private String khmc;
    private String displayName;
    private String customID;
    private String hardwareinfo;
    private String mobile;
    private String mac;
    private String uuid;
    /**
     * Set independently of userId; TradeRule.getBranchCode takes the first four characters of an
     * id, e.g. "1234567" gives "1234", without reading or writing this field.
     */
    private String yybdm;
    private String sessionId;
    private String mToken;
    /**
     * Plain int with no unit or range enforced here; 0 until set.
     */
    private int mTimeout;
    private String mRandomCode;
    private String mExtraMsgTips;
    private String mRapidKey;
    /**
     * TradeRule searches this in order, so when two holders share a market the first one wins. It
     * is also the only list checked for rights such as HGT, SGT and FJJJ. A null list means no
     * holder and no right.
     */
    private List<StockHolder> mHolderList;
    /**
     * Consulted only for credit holder lookups. Null entries are skipped, and when nothing matches
     * or the list is null the lookup falls back to mHolderList.
     */
    private List<StockHolder> creditList;
    private String mainCreditAccount;
    private boolean mHasQueryCreditInfo;
    private boolean mQueryCreditInfoBusinessException;
    /**
     * loginStatus and loginTimeoutStatus are independent flags; nothing here clears one when the
     * other is set.
     */
    private boolean loginStatus;
    private boolean loginTimeoutStatus;
    /**
     * Read through isQuickLoginOpen and written through setmQuickLogin, whose names differ from
     * the field's.
     */
    private boolean quickLogin;
    /**
     * A short, so values outside -32768 to 32767 cannot be stored.
     */
    private short type;
    private String versioncode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getKhmc() {
        return khmc;
    }

    public void setKhmc(String khmc) {
        this.khmc = khmc;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getHardwareinfo() {
        return hardwareinfo;
    }

    public void setHardwareinfo(String hardwareinfo) {
        this.hardwareinfo = hardwareinfo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getYybdm() {
        return yybdm;
    }

    public void setYybdm(String yybdm) {
        this.yybdm = yybdm;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getmToken() {
        return mToken;
    }

    public void setmToken(String mToken) {
        this.mToken = mToken;
    }

    public int getmTimeout() {
        return mTimeout;
    }

    public void setmTimeout(int mTimeout) {
        this.mTimeout = mTimeout;
    }

    public String getmRandomCode() {
        return mRandomCode;
    }

    public void setmRandomCode(String mRandomCode) {
        this.mRandomCode = mRandomCode;
    }

    public String getmExtraMsgTips() {
        return mExtraMsgTips;
    }

    public void setmExtraMsgTips(String mExtraMsgTips) {
        this.mExtraMsgTips = mExtraMsgTips;
    }

    public String getmRapidKey() {
        return mRapidKey;
    }

    public void setmRapidKey(String mRapidKey) {
        this.mRapidKey = mRapidKey;
    }

    public List<StockHolder> getmHolderList() {
        return mHolderList;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show
     * through this user.
     */
    public void setmHolderList(List<StockHolder> mHolderList) {
        this.mHolderList = mHolderList;
    }

    public List<StockHolder> getCreditList() {
        return creditList;
    }

    public void setCreditList(List<StockHolder> creditList) {
        this.creditList = creditList;
    }

    public String getMainCreditAccount() {
        return mainCreditAccount;
    }

    public void setMainCreditAccount(String mainCreditAccount) {
        this.mainCreditAccount = mainCreditAccount;
    }

    /** Whether the credit state was queried for this user. */
    public boolean ismHasQueryCreditInfo() {
        return mHasQueryCreditInfo;
    }

    public void setmHasQueryCreditInfo(boolean hasQueryCreditInfo) {
        this.mHasQueryCreditInfo = hasQueryCreditInfo;
    }

    /** Whether the last credit state query was refused by the server. */
    public boolean ismQueryCreditInfoBusinessException() {
        return mQueryCreditInfoBusinessException;
    }

    public void setmQueryCreditInfoBusinessException(boolean businessException) {
        this.mQueryCreditInfoBusinessException = businessException;
    }

    public boolean getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }

    public boolean getLoginTimeoutStatus() {
        return loginTimeoutStatus;
    }

    public void setLoginTimeoutStatus(boolean loginTimeoutStatus) {
        this.loginTimeoutStatus = loginTimeoutStatus;
    }

    public boolean isQuickLoginOpen() {
        return quickLogin;
    }

    public void setmQuickLogin(boolean quickLogin) {
        this.quickLogin = quickLogin;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public String getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(String versioncode) {
        this.versioncode = versioncode;
    }

    /**
     * Stores the number as decimal text, e.g. 57 becomes "57", so both overloads leave versioncode
     * a String.
     */
    public void setVersioncode(int versioncode) {
        this.versioncode = String.valueOf(versioncode);
    }
}

