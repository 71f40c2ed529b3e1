package com.elveza.service.hk.trade.common;

import com.elveza.service.hk.trade.manager.HkTradeAccountManager;

/** What the HK trade requests take from the current account. */
public class HkTradeHelper {

    /** The current account's user id (its fund account). */
    public static String getUserId() {
        return HkTradeAccountManager.getInstance().getUser().getUserId();
    }
}
