package com.elveza.android.trade.model;

/**
 * A reply that the trade network hands to its listeners.
 */
public abstract class TradeResponse extends BaseResponse {
}
