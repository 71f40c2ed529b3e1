package com.elveza.emlive.sdk.im.model;

import com.elveza.emlive.sdk.Response;

/**
 * The live server's answer to entering a room's chat: the user as the room knows them.
 */
public class EnterChannelResponse extends Response {
    private IntegratedUser data;

    public IntegratedUser getData() {
        return data;
    }
}
