package com.elveza.emlive.sdk.im;

import com.elveza.emlive.sdk.SdkEvent;

/**
 * Outcome of a im request of the live SDK.
 */
public class ImEvent extends SdkEvent {
    public ImEvent(int type) {
        super(type);
    }
}
