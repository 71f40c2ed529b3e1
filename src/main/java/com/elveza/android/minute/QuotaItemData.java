package com.elveza.android.minute;

/**
 * One indicator of the minute chart's sub-charts, and whether the user has it on.
 */
public class QuotaItemData {

    public final String name;
    public boolean isOn;

    public QuotaItemData(String name, boolean isOn) {
        this.name = name;
        this.isOn = isOn;
    }
}
