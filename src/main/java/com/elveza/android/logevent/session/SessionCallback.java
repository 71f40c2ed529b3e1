package com.elveza.android.logevent.session;

/**
 * Told when a timed session has ended: result is true when every step succeeded in time.
 */
public interface SessionCallback {
    void onSessionEnd(boolean result);
}
