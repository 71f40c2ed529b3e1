package com.elveza.service.hk.trade.event;

/** The session of the current HK/US account timed out (as a quick panel hears it). */
public class SessionTimeoutEvent extends HkTradeTimeoutEvent {
    public SessionTimeoutEvent(String message) {
        super(message);
    }
}
