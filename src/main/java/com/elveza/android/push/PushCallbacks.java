package com.elveza.android.push;

import java.util.HashMap;
import java.util.Map;

/**
 * What to do once the push connection for a user (by phone number, "" for none) is up.
 */
public final class PushCallbacks {

    /** Told when the push connection is up. */
    public interface ConnectedCallback {
        void onConnected();
    }

    private static final PushCallbacks INSTANCE = new PushCallbacks();
    private final Map<String, ConnectedCallback> connected = new HashMap<>();

    private PushCallbacks() {
    }

    public static PushCallbacks getInstance() {
        return INSTANCE;
    }

    public synchronized void setConnectedCallback(String key, ConnectedCallback callback) {
        connected.put(key, callback);
    }

    /** The connection for the user is up: runs (once) what was set for it. */
    public void onConnected(String key) {
        ConnectedCallback callback;
        synchronized (this) {
            callback = connected.remove(key);
        }
        if (callback != null) {
            callback.onConnected();
        }
    }
}
