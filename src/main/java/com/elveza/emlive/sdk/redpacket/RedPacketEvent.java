package com.elveza.emlive.sdk.redpacket;

import com.elveza.emlive.sdk.SdkEvent;

/**
 * Outcome of a redpacket request of the live SDK.
 */
public class RedPacketEvent extends SdkEvent {
    public RedPacketEvent(int type) {
        super(type);
    }
}
