package com.elveza.android.logevent;

/**
 * Names of the timed actions and sessions that the app reports.
 */
public class BaseActionEvent {

    public static final String CATEGORY_ACCOUNT = "account";
    public static final String TOKEN_REFRESH = "tokenRefresh";
    public static final String PASSWORD_VERIFY = "passwordVerify";
    public static final String PASSWORD_LOGIN = "passwordLogin";
    public static final String PI_LOGIN = "piLogin";

    public static final String SESSION_APP_CONFIG = "appConfig";
    public static final String STEP_APP_CONFIG = "appConfigLoad";
}
