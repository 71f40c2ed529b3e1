package com.elveza.emlive.sdk.channel.model;

import com.elveza.emlive.sdk.Response;

/**
 * The live server's answer with the channel a user broadcasts on.
 */
public class ChannelsResponse extends Response {
    private Channel data;

    public Channel getData() {
        return data;
    }
}
