/*
 * Carries one request's outcome as public fields filled through chained setters, each returning
 * the same event so a result can be built in one expression. The setX methods and the short-named
 * ones write the same fields; setRequestId, setData and setExtra simply call their short-named
 * counterparts.
 */
package com.elveza.android.network.connect;

/**
 * The result of a request, posted on the event bus: the id of the request, its type, whether it
 * succeeded, its data, and the code and message that the server gave.
 */
public class NetworkEvent {

    public int requestId;
    public int type;
    public int category;
    public boolean success;
    public boolean fromCache;
    public int code;
    public String message;
    public Object data;
    public Object extra;

    public NetworkEvent requestId(int requestId) {
        this.requestId = requestId;
        return this;
    }

    public NetworkEvent type(int type) {
        this.type = type;
        return this;
    }

    /**
     * This only ever sets the flag to true. An event starts as failed, and nothing here turns it
     * back.
     */
    public NetworkEvent success() {
        this.success = true;
        return this;
    }

    public NetworkEvent data(Object data) {
        this.data = data;
        return this;
    }

    public NetworkEvent extra(Object extra) {
        this.extra = extra;
        return this;
    }

    public NetworkEvent fromCache(boolean fromCache) {
        this.fromCache = fromCache;
        return this;
    }

    public NetworkEvent setRequestId(int requestId) {
        return requestId(requestId);
    }

    public NetworkEvent setCategory(int category) {
        this.category = category;
        return this;
    }

    public NetworkEvent setCode(int code) {
        this.code = code;
        return this;
    }

    public NetworkEvent setMessage(String message) {
        this.message = message;
        return this;
    }

    public NetworkEvent setData(Object data) {
        return data(data);
    }

    public NetworkEvent setExtra(Object extra) {
        return extra(extra);
    }

    /**
     * Lists every field except fromCache and extra, prefixed by the runtime class name, so a
     * NetworkErrors event prints as NetworkErrors{...}.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{requestId=" + requestId + ", type=" + type + ", category=" + category
                + ", success=" + success + ", code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
