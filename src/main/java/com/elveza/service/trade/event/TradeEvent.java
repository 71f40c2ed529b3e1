package com.elveza.service.trade.event;

/**
 * The answer of a trade service request (assets, ads, counts), posted on the event bus: the
 * request it answers, its kind, its status and error code, its message and its data (JSON text).
 */
public class TradeEvent {
    public int requestId;
    public int type;
    public int code;
    public int status;
    public int errorCode;
    public String message;
    public String content;
    public String data;

    public TradeEvent(int requestId, int type) {
        this.requestId = requestId;
        this.type = type;
    }
}
