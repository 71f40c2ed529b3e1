package com.elveza.emlive.sdk.channel.model;

import com.elveza.emlive.sdk.Response;

/**
 * The live server's answer with a channel.
 */
public class ChannelResponse extends Response {
    private Channel data;

    public Channel getData() {
        return data;
    }
}
