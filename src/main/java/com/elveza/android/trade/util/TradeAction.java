package com.elveza.android.trade.util;

/**
 * The broadcasts of the trade pages.
 */
public class TradeAction {
    /** Open the login page. */
    public static final String ACTION_OPEN_TRADE_LOGIN_FRAGMENT = "com.elveza.trade.action.OPEN_LOGIN";
    /** The session ended: the pages go back to the login page. */
    public static final String ACTION_OPEN_TRADE_LOGIN_OUT_FRAGMENT = "com.elveza.trade.action.LOGIN_OUT";
    /** The account changed: title bars show it again. */
    /** Shows the home page's trade tab (a trade entry asked for it). */
    public static final String ACTION_HOME_TRADE_TAB_CHECKED = "com.elveza.trade.action.HOME_TRADE_TAB";
    public static final String ACTION_OPEN_TRADE_TITLEBAR_REFRESH = "com.elveza.trade.action.TITLEBAR_REFRESH";
}
