package com.elveza.android.logevent;

/**
 * Where the app's usage events go (set at start from AnalysisConfig).
 */
public final class LogEventConfig {

    public static String firstVisitUrl;
    public static String sessionUrl;
    public static String crashUrl;
    public static String detailUrl;
    public static String simpleUrl;
    public static boolean debug;

    private LogEventConfig() {
    }
}
