package com.elveza.event;

/**
 * Tells the trade pages that something they show changed; type 1: the trade tabs.
 */
public class TradeNotifyEvent {

    private final int type;

    public TradeNotifyEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
