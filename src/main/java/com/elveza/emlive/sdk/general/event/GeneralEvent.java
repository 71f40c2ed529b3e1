package com.elveza.emlive.sdk.general.event;

/**
 * A notice between the live screens; type 5: a broadcast's end screen has opened.
 */
public class GeneralEvent {
    public int type;

    public GeneralEvent setType(int type) {
        this.type = type;
        return this;
    }
}
