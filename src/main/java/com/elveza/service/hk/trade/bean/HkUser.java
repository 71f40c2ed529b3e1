package com.elveza.service.hk.trade.bean;

import com.elveza.service.trade.bean.User;

/**
 * An HK/US trade account: a trade account with the broker's user id, its quick-login key,
 * whether it sees real-time HK quotes, and whether it may trade HK (ggkrz) and US (mgkrz) shares.
 */
public class HkUser extends User {

    private String hsUserId;
    private String mQuKey;
    private String mSfhqsshq;
    private String ggkrz;
    private String mgkrz;

    public String getHsUserId() {
        return hsUserId;
    }

    public void setHsUserId(String hsUserId) {
        this.hsUserId = hsUserId;
    }

    public String getmQuKey() {
        return mQuKey;
    }

    public void setmQuKey(String mQuKey) {
        this.mQuKey = mQuKey;
    }

    public String getmSfhqsshq() {
        return mSfhqsshq;
    }

    public void setmSfhqsshq(String mSfhqsshq) {
        this.mSfhqsshq = mSfhqsshq;
    }

    public String getGgkrz() {
        return ggkrz;
    }

    public void setGgkrz(String ggkrz) {
        this.ggkrz = ggkrz;
    }

    public String getMgkrz() {
        return mgkrz;
    }

    public void setMgkrz(String mgkrz) {
        this.mgkrz = mgkrz;
    }
}
