package com.elveza.android.kaihu.util;

/**
 * The codes the account-opening service answers with besides success.
 */
public final class KaihuErrorCode {

    /** The page's session with the service timed out: it starts over. */
    public static final int PAGE_TIMEOUT = -200;
    /** The picture code was wrong or timed out. */
    public static final int VERCODE_ERROR_OR_TIMEOUT = -245;
    /** No account was opened with the phone number. */
    public static final int NO_ACCOUNT = -380;
    /** The login information expired (an HTTP 401). */
    public static final int LOGIN_EXPIRED = 401;

    private KaihuErrorCode() {
    }
}
