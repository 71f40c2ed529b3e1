package com.elveza.service.hk.trade.event;

/** The HK trade session of the current account ended (logged out or timed out); message says why. */
public class HkTradeLogoutEvent {
    public String message;
}
