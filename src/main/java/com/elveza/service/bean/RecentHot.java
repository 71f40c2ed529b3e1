package com.elveza.service.bean;

/**
 * A recently hot theme: its code, name, rise (Zdf), page address, whether the user follows it, and its leading stock.
 */
public class RecentHot extends RelevantTheme {

    private boolean Follow;

    public boolean isFollow() {
        return Follow;
    }

    public void setFocused(boolean focused) {
        Follow = focused;
    }
}
