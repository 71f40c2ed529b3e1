package com.elveza.server.kaihu.event;

/**
 * The answer of an account-opening page's server call, as the page gets it: the call's kind and
 * id, and its data and extra values, or its error (a server code and message, or
 * {@link #NETWORK_ERROR}).
 */
public class KaihuEvent {

    /** No answer came: the network or the server could not be reached. */
    public static final int NETWORK_ERROR = -1;

    public final int type;
    public final int requestId;
    public int errorCode;
    public String errorMsg;
    public Object data;
    public Object extra;

    public KaihuEvent(int type, int requestId) {
        this.type = type;
        this.requestId = requestId;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public boolean isNetworkError() {
        return errorCode == NETWORK_ERROR;
    }

    @Override
    public String toString() {
        return "KaihuEvent{type=" + type + ", id=" + requestId + ", error=" + errorCode + " " + errorMsg + ", data=" + data + "}";
    }
}
