package com.elveza.emlive.sdk.gift;

import com.elveza.emlive.sdk.SdkEvent;

/**
 * Outcome of a gift request of the live SDK.
 */
public class GiftEvent extends SdkEvent {
    public GiftEvent(int type) {
        super(type);
    }
}
