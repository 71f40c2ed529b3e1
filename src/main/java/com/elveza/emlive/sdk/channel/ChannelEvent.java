package com.elveza.emlive.sdk.channel;

import com.elveza.emlive.sdk.SdkEvent;

/**
 * Outcome of a channel request of the live SDK.
 */
public class ChannelEvent extends SdkEvent {
    public ChannelEvent(int type) {
        super(type);
    }
}
