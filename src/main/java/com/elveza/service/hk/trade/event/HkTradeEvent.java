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
    /** The same answer under the names other pages read it by: type, data, code and message. */
    public int eventType;
    public Object payload;
    public int errorCode;
    public String msg;

    public HkTradeEvent(int requestId, int type) {
        this.requestId = requestId;
        this.type = type;
    }

    public boolean isSuccess() {
        return success;
    }

    /** Fills the other names from type, data, code and message. */
    public HkTradeEvent complete() {
        eventType = type;
        payload = data;
        errorCode = code;
        msg = message;
        return this;
    }
}
