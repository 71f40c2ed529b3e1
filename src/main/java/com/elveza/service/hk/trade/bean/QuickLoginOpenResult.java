package com.elveza.service.hk.trade.bean;

/**
 * What opening quick login for an HK account gave: the account's name, the broker's user id, the
 * client address, the session token, the quick-login key, the real-time quote flag and the HK
 * and US rights.
 */
public class QuickLoginOpenResult extends HkLoginResult {

    private String qukey;

    public String getQukey() {
        return qukey;
    }

    public void setQukey(String qukey) {
        this.qukey = qukey;
    }
}

