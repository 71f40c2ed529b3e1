package com.elveza.android.urlbuild;

/**
 * The module names that screens are opened by (ModuleRouter.open). Several names stand for one
 * module: each module registers its navigator under one name, and its other names equal it.
 */
public final class AppModuleConstants {

    private AppModuleConstants() {
    }

    /** The app's own screens: home, features, settings, about, me, scan, live channels. */
    public static final String MODULE_LAUNCHER = "launcher";
    public static final String MAIN = MODULE_LAUNCHER;
    public static final String MAIN_APP = MODULE_LAUNCHER;
    public static final String SETTINGS = MODULE_LAUNCHER;
    public static final String MODULE_ME = MODULE_LAUNCHER;

    /** Web pages: "" opens a page, "pay" the pay page, "tabH5" a page with tabs. */
    public static final String H5_MODULE = "h5";
    public static final String WEB = H5_MODULE;
    public static final String WEB_PAGE = H5_MODULE;
    public static final String WEB_VIEW = H5_MODULE;
    public static final String WEB_MODULE = H5_MODULE;
    public static final String MODULE_WEB_H5 = H5_MODULE;
    public static final String MODULE_PAY = H5_MODULE;

    /** The user account: login, account manager, phone binding. */
    public static final String ACCOUNT = "account";
    public static final String ACCOUNT_MODULE = ACCOUNT;
    public static final String LOGIN = ACCOUNT;
    public static final String LOGIN_MODULE = ACCOUNT;
    public static final String MODULE_LOGIN = ACCOUNT;

    /** Trading: A-share, HK, US and margin trading with their logins. */
    public static final String TRADE = "trade";
    public static final String TRADE_MODULE = TRADE;
    public static final String MODULE_TRADE = TRADE;
    public static final String HK_TRADE = TRADE;
    public static final String TRADE_PAGE = TRADE;
    public static final String QUICK_TRADE = TRADE;
    public static final String MODULE_BANK_BIND = TRADE;

    /** The stock forum: posts, user home pages, friends. */
    public static final String GUBA = "guba";
    public static final String USER_HOME = GUBA;
    public static final String POST_MODULE = GUBA;

    public static final String QUOTE = "quote";
    public static final String NEWS = "news";
    public static final String PORTFOLIO = "portfolio";
    public static final String OPEN_ACCOUNT = "kaihu";
    /** Live rooms open through the app module ("liveChannel", "vodChannel"). */
    public static final String MODULE_LIVE = MODULE_LAUNCHER;
}
