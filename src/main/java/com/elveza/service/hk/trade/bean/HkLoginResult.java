package com.elveza.service.hk.trade.bean;

/**
 * What logging an HK account in by its quick-login key gave: the account's name, the broker's user
 * id, the client address, the session token, the real-time quote flag and the HK and US rights.
 */
public class HkLoginResult implements java.io.Serializable {

    private String mKhmc;
    private String mUserId;
    private String mClientip;
    private String mSyspm3;
    private String mSfhqsshq;
    private String mGgkrz;
    private String mMgkrz;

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
}

