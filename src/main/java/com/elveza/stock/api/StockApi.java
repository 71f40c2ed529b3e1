package com.elveza.stock.api;

/**
 * What the stock module tells other parts of the app.
 */
public interface StockApi {

    /** Whether the user may see US quotes in real time. */
    boolean hasUsRealtimePermission();
}
