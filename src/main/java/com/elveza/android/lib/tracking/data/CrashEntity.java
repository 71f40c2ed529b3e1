package com.elveza.android.lib.tracking.data;

/**
 * A crash report, with the events that came before it.
 */
public class CrashEntity {
    public String crashInfo;
    public String time;
    public String beforeCrashOper;
}
