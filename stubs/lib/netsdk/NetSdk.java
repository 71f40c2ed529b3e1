/*
 * Stand-in for the network SDK "netsdk" (not served): keeps the client settings the app hands it
 * at start; the app's requests go through its own HTTP clients.
 */
package netsdk;

import android.content.Context;

public final class NetSdk {

    private static Context sContext;
    private static boolean sDebug;
    private static Object sSettings;

    private NetSdk() {
    }

    public static void init(Context context, boolean debug, Object clientSettings) {
        sContext = context.getApplicationContext();
        sDebug = debug;
        sSettings = clientSettings;
    }

    public static boolean isInitialized() {
        return sContext != null;
    }

    public static Object getSettings() {
        return sSettings;
    }

    public static boolean isDebug() {
        return sDebug;
    }
}
