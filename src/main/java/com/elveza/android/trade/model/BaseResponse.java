package com.elveza.android.trade.model;

/**
 * A reply of the trade network, as the list pages take it.
 */
public abstract class BaseResponse {
}
