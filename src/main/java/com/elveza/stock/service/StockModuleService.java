package com.elveza.stock.service;

/**
 * The stock module's background work at start.
 */
public interface StockModuleService {

    /** Loads what the stock screens read first (the stock code table), off the main thread. */
    void preload();
}
