package com.elveza.android.network.connect;

import retrofit2.Callback;

/**
 * The app's callback for its HTTP calls: {@code onResponse} when a response arrives (its body
 * parsed, or null), {@code onFailure} when none does.
 */
public abstract class EMCallback<T> implements Callback<T> {

    /** The server answered with an HTTP error status. */
    public static class EMHttpResponseFailureException extends Exception {

        public EMHttpResponseFailureException(String message) {
            super(message);
        }
    }
}
