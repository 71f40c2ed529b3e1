package com.elveza.service.bean;

/**
 * A theme of today's opportunities: its code, name, rise (Zdf), why it is one (Reason), whether the user follows it, and its leading stock.
 */
public class TodayOpportunity extends AllTheme {

    private String Reason;
    private boolean Focused;

    public String getReason() {
        return Reason;
    }

    public boolean isFocused() {
        return Focused;
    }

    public void setFocused(boolean focused) {
        Focused = focused;
    }
}
