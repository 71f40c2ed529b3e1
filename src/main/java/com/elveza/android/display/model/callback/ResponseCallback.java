package com.elveza.android.display.model.callback;

/**
 * What a single request model reports: the answer's data, or the error's code and message.
 */
public interface ResponseCallback<T> {

    void onSuccess(T data);

    void onError(int code, String message);
}
