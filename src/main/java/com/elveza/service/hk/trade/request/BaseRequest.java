package com.elveza.service.hk.trade.request;

/** An HK trade request of the buy and sell pages. */
public class BaseRequest extends HkTradeRequest {
}
