package com.elveza.android.im.event;

/**
 * A log line of the room chat that is to be uploaded.
 */
public class ImLogEvent {
    private final String log;

    public ImLogEvent(String log) {
        this.log = log;
    }

    @Override
    public String toString() {
        return log;
    }
}
