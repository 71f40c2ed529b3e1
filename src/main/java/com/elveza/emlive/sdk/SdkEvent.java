package com.elveza.emlive.sdk;

/**
 * The outcome of a live server request, posted on the event bus: its type (which call), whether
 * it was answered, the parsed answer or the failure's message, and the id of its request.
 */
public class SdkEvent {
    public int type;
    public boolean success;
    public Object data;
    public Object extra;
    public String msg;
    public int requestId;

    public SdkEvent() {
    }

    public SdkEvent(int type) {
        this.type = type;
    }
}
