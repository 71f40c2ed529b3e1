package com.elveza.service.hk.trade.bean;

/** The account a login gave: name (khmc), broker user id, client address, session token, real-time quote flag, HK and US rights, whether a verification code is needed (sfxyyzm). */
public class Customer implements java.io.Serializable {
    private String mKhmc;
    private String mUserId;
    private String mClientip;
    private String mToken;
    private String mSfhqsshq;
    private String mGgkrz;
    private String mMgkrz;
    private String mSfxyyzm;

    public String getMKhmc() {
        return mKhmc;
    }

    public void setMKhmc(String mKhmc) {
        this.mKhmc = mKhmc;
    }

    public String getMUserId() {
        return mUserId;
    }

    public void setMUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getMClientip() {
        return mClientip;
    }

    public void setMClientip(String mClientip) {
        this.mClientip = mClientip;
    }

    public String getMToken() {
        return mToken;
    }

    public void setMToken(String mToken) {
        this.mToken = mToken;
    }

    public String getMSfhqsshq() {
        return mSfhqsshq;
    }

    public void setMSfhqsshq(String mSfhqsshq) {
        this.mSfhqsshq = mSfhqsshq;
    }

    public String getMGgkrz() {
        return mGgkrz;
    }

    public void setMGgkrz(String mGgkrz) {
        this.mGgkrz = mGgkrz;
    }

    public String getMMgkrz() {
        return mMgkrz;
    }

    public void setMMgkrz(String mMgkrz) {
        this.mMgkrz = mMgkrz;
    }

    public String getMSfxyyzm() {
        return mSfxyyzm;
    }

    public void setMSfxyyzm(String mSfxyyzm) {
        this.mSfxyyzm = mSfxyyzm;
    }
}
