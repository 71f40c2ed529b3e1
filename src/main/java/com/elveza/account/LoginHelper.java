package com.elveza.account;

/**
 * Sign-in state shared with the WeChat answer screen.
 */
public class LoginHelper {
    /** Set when WeChat has answered a sign-in request. */
    public static volatile boolean wxAuthResponded = false;
}
