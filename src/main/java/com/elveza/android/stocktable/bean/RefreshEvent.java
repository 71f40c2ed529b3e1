package com.elveza.android.stocktable.bean;

/**
 * Asks the page named by the tag (its class's simple name) to refresh, sent through EventBus.
 */
public class RefreshEvent {
    private final String tag;

    public RefreshEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
