/*
 * Holds a login's answer as text fields. Gson fills them by their exact names when the login
 * request's items are read, and readLogin fills all but mSfxyyzm through the setters for the
 * quick-login results that extend this class.
 */
package com.elveza.service.hk.trade.bean;

/** The account a login gave: name (khmc), broker user id, client address, session token, real-time quote flag, HK and US rights, whether a verification code is needed (sfxyyzm). */
public class Customer implements java.io.Serializable {
    private String mKhmc;
    private String mUserId;
    private String mClientip;
    /**
     * readLogin fills this from the answer's token key.
     */
    private String mSyspm3;
    /**
     * readLogin fills this from the realtimeQuote key; it is kept as text, so callers compare
     * strings rather than booleans.
     */
    private String mSfhqsshq;
    private String mGgkrz;
    private String mMgkrz;
    /**
     * The only field readLogin leaves untouched; it is set through Gson or its setter.
     */
    private String mSfxyyzm;

    public String getmKhmc() {
        return mKhmc;
    }

    public void setmKhmc(String mKhmc) {
        this.mKhmc = mKhmc;
    }

    public String getmUserId() {
        return mUserId;
    }

    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getmClientip() {
        return mClientip;
    }

    public void setmClientip(String mClientip) {
        this.mClientip = mClientip;
    }

    public String getmSyspm3() {
        return mSyspm3;
    }

    public void setmSyspm3(String mSyspm3) {
        this.mSyspm3 = mSyspm3;
    }

    public String getmSfhqsshq() {
        return mSfhqsshq;
    }

    public void setmSfhqsshq(String mSfhqsshq) {
        this.mSfhqsshq = mSfhqsshq;
    }

    public String getmGgkrz() {
        return mGgkrz;
    }

    public void setmGgkrz(String mGgkrz) {
        this.mGgkrz = mGgkrz;
    }

    public String getmMgkrz() {
        return mMgkrz;
    }

    public void setmMgkrz(String mMgkrz) {
        this.mMgkrz = mMgkrz;
    }

    public String getmSfxyyzm() {
        return mSfxyyzm;
    }

    public void setmSfxyyzm(String mSfxyyzm) {
        this.mSfxyyzm = mSfxyyzm;
    }
}
