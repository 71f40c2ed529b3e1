package com.elveza.android.network.connect.http.config;

import android.content.Context;

import com.elveza.android.network.log.NetLog;

/**
 * The settings of the app's HTTP client, made at start and handed to the network library:
 * debug logging, the TLS options from the SSL config, and where the log goes.
 */
public final class HttpConfig {

    /** The client settings as the network library takes them. */
    public static final class ClientSettings {
        public Context context;
        public boolean debug;
        public boolean customSslFactory;
        public boolean skipSslCheck;
        public NetLog.Printer logPrinter;
    }

    private static final ClientSettings SETTINGS = new ClientSettings();

    private HttpConfig() {
    }

    public static void init(Context context) {
        SETTINGS.context = context.getApplicationContext();
    }

    public static void setDebug(boolean debug) {
        SETTINGS.debug = debug;
    }

    public static void setSslOptions(Boolean customFactory, Boolean skipSsl) {
        SETTINGS.customSslFactory = customFactory != null && customFactory;
        SETTINGS.skipSslCheck = skipSsl != null && skipSsl;
    }

    public static void setLogPrinter(NetLog.Printer printer) {
        SETTINGS.logPrinter = printer;
        NetLog.setPrinter(printer);
    }

    public static ClientSettings getClientSettings() {
        return SETTINGS;
    }
}
