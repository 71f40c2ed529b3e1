package com.elveza.emlive.sdk.im.model;

/**
 * A channel where a user is muted.
 */
public class GagChannel {
    private int channelID;

    public int getChannelID() {
        return channelID;
    }
}
