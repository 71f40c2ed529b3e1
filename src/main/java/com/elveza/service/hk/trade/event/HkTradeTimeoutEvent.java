package com.elveza.service.hk.trade.event;

/** The HK trade server said the session of the current account timed out; message says so. */
public class HkTradeTimeoutEvent extends HkTradeLogoutEvent {

    public HkTradeTimeoutEvent(String message) {
        this.message = message;
    }
}
