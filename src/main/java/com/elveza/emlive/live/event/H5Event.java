package com.elveza.emlive.live.event;

/**
 * A web page of the live room asks its screen for something: type 1, close it.
 */
public class H5Event {
    private final int type;

    public H5Event(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
