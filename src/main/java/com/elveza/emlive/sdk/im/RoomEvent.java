package com.elveza.emlive.sdk.im;

/**
 * The room chat sends the user out of a channel: code 503 signed in elsewhere as the anchor,
 * others kicked out, with the message to show.
 */
public class RoomEvent {
    private final int code;
    private final int channelId;
    private final String message;

    public RoomEvent(int code, int channelId, String message) {
        this.code = code;
        this.channelId = channelId;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getMessage() {
        return message;
    }
}
