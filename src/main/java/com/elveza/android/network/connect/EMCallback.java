package com.elveza.android.network.connect;

import b.d;

/**
 * The app's callback for its HTTP calls: {@code onSuccess} when a response arrives (its body
 * parsed, or null), {@code onFail} when none does.
 */
public abstract class EMCallback<T> implements d<T> {

    /** The server answered with an HTTP error status. */
    public static class EMHttpResponseFailureException extends Exception {

        public EMHttpResponseFailureException(String message) {
            super(message);
        }
    }
}
