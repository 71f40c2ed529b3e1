package com.elveza.android.im;

/**
 * Makes the room screens' chat clients and keeps the state of the chat service they share.
 */
public final class ImClientFactory {

    private static boolean serviceRunning;
    private static boolean connected;

    private ImClientFactory() {
    }

    public static ImClient create(ImClient.Listener listener) {
        return new ImClient(listener);
    }

    public static boolean isServiceRunning() {
        return serviceRunning;
    }

    public static boolean isConnected() {
        return connected;
    }

    /** The chat service has started (and connects). */
    public static void onServiceStarted() {
        serviceRunning = true;
        connected = true;
    }

    public static void reconnect() {
        if (serviceRunning) {
            connected = true;
        }
    }
}
