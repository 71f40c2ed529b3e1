package com.elveza.emlive.sdk.account.model;

/**
 * The live server's answer to a sign-in: code 0 and the account, or a message.
 */
public class LoginResponse {
    private int code;
    private String msg;
    private Account data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Account getData() {
        return data;
    }
}
