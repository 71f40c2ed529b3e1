package com.elveza.service.hk.trade.event;

/**
 * The answer of an HK trade request, posted on the event bus: the request it answers, whether it
 * succeeded, its code and message, and its data.
 */
public class HkTradeEvent {
    public int requestId;
    public boolean success;
    public int code;
    public String message;
    public Object data;
    public int type;

    public HkTradeEvent(int requestId, int type) {
        this.requestId = requestId;
        this.type = type;
    }
}
