package com.elveza.android.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Told when the login screen that the caller opened has finished (signed in or not: the callback
 * checks). The login screen gets it as a Messenger (extra "EXTRA_MESSAGER") over a
 * {@link CallbackHandler} and sends it any message when it closes.
 */
public interface LoginCallback {

    void onFinish();

    /** Runs the callback on the main thread when the login screen's message arrives. */
    class CallbackHandler extends Handler {
        private final LoginCallback callback;

        public CallbackHandler(LoginCallback callback) {
            super(Looper.getMainLooper());
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            if (callback != null) {
                callback.onFinish();
            }
        }
    }

    /** The same handler under the name the forum screens use. */
    class CallbackStub extends CallbackHandler {
        public CallbackStub(LoginCallback callback) {
            super(callback);
        }
    }

    /** The same handler under the name the blog screen uses. */
    class MessengerCallback extends CallbackHandler {
        public MessengerCallback(LoginCallback callback) {
            super(callback);
        }
    }
}
