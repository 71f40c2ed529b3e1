package com.elveza.android.sdk.net.socket.protocol.brokerqueue.model;

/** A Hong Kong stock's broker queue: the brokers waiting on each side, by price level. */
public class BrokerQueueData {

    /** A broker in the queue and the level (1 is the best price; 0 for a broker of the same level). */
    public static class Item {
        public final int level;
        public final int brokerCode;

        public Item(int level, int brokerCode) {
            this.level = level;
            this.brokerCode = brokerCode;
        }
    }

    private final Item[] sellItems;
    private final Item[] buyItems;

    public BrokerQueueData(Item[] sellItems, Item[] buyItems) {
        this.sellItems = sellItems;
        this.buyItems = buyItems;
    }

    public Item[] getSellItems() {
        return sellItems;
    }

    public Item[] getBuyItems() {
        return buyItems;
    }

    public int getSellCount() {
        return sellItems.length;
    }

    public int getBuyCount() {
        return buyItems.length;
    }

    /** The rows of the list: the longer side. */
    public int getRowCount() {
        return Math.max(sellItems.length, buyItems.length);
    }
}
