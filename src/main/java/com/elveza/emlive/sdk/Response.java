package com.elveza.emlive.sdk;

/**
 * An answer of the live server: result 1 is success, any other result comes with a message.
 */
public class Response {
    private int result;
    private String message;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
